public class Config {

    public static int limit = 1548;
    public String label = "";

}
