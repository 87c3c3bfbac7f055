// Subject for call-sequence signatures: outer calls inner; inner never calls outer.
public class Nest {
    static int outer(int v) {
        return inner(v) * 2;
    }

    static int inner(int v) {
        return v + 1;
    }

    public static void main(String[] args) {
        System.out.println(inner(1) + outer(2));
    }
}
