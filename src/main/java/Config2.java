public class Config2 {

    public static int limit = 1319;

    public String mapText = "\uE100\u0002\uD000\uA080\u0000\uA080\u0000\uD000\uE07F\u0004\u0009\uE080\u0006\uD000\uCFFF\u0002";
}
