package androidx.concurrent.futures;

/** String-joining helper. */
public final class b_2 {
    public static String g(String first, String second, String third) {
        return first + second + third;
    }
}
