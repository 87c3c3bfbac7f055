// The old version of the subject for statement mapping.
public class Prog {
    public static void main(String[] a) {
        int x = a.length;
        if (x == 0) {
            System.out.println("none");
        }
        x = x - 1;
        System.out.println("end " + x);
    }
}
