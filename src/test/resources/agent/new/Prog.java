// The new version: one statement inserted, the subtraction gone.
public class Prog {
    public static void main(String[] a) {
        int x = a.length;
        int y = x * 3;
        if (x == 0) {
            System.out.println("none " + y);
        }
        System.out.println("end " + x);
    }
}
