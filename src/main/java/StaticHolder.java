public class StaticHolder {
    public static int code = 1716;

    public String label = "";
}
