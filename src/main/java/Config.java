public class Config {

    public static int limit = 1548;
    public String mapText = "\uE100\u0001\uD100\uA080\u0010\uA080\u0010\uD100\uE0FF\u0008\u0002\uD100\uCEFF\u0001";

}
