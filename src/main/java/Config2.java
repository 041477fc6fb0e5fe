public class Config2 {

    public static int limit = 1319;

    public String label = "";
}
