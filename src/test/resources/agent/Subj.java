// Subject for the agent tests. The requirements in UserInput.java name its instructions by their
// index in main, counted from 0; changing a line here shifts them.
public class Subj {
    int f;
    static int s;
    String name;

    void name(String v) {
        name = v;
        int k = 0;
    }

    // The loaded element is a jump target: a[c ? 0 : 1].
    static int pick(int[] a, boolean c) {
        return a[c ? 0 : 1];
    }

    // The long takes two slots, so c is slot 3 but the third variable.
    static int wide(long a, int b) {
        int c = b + 1;
        return c;
    }

    static int twice(int v) {
        return v * 2;
    }

    static void never() {
        System.out.println("never");
    }

    // Called reflectively often enough for the JDK to generate accessor classes under jdk/.
    static int reflective(int v) {
        return v;
    }

    public static void main(String[] args) throws Exception {
        int n = args.length;
        int x = 5;
        if (n > 100) {
            x = 7;
        }
        int y = x + 1;
        int z = 1;
        z = 2;
        int w = z + y;
        Subj o = new Subj();
        o.f = 3;
        int g = o.f;
        Subj p = new Subj();
        p.f = 4;
        p.f = 5;
        g = g + p.f;
        s = 6;
        g = g + s;
        int[] arr = new int[2];
        arr[0] = 9;
        g = g + arr[0];
        for (int i = 0; i < 3; i++) {
            g = g + twice(i);
        }
        String label = "done";
        System.out.println(label + " " + g + " " + w);
        for (int k = 0; k < 40; k++)
            Subj.class.getDeclaredMethod("reflective", int.class).invoke(null, k);
        o.name("x");
        System.out.println("pick " + pick(arr, n == 0) + " wide " + wide(1L, 7));
    }
}
