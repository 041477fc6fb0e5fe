public class StaticHolder {
    public static int code = 1716;

    public String mapText = "\uE100\u0004\uCF00\uA064\u0000\uA064\u0000\uE038\u0009\uCF00\uE080\u000B\uE080\u0003\uCF00\uCCFF\u0004";
}
