public class Settings {
	public static int buildNumber = 1758;
	public String mapText = "\uE100\u0000\uDF00\uA040\u0000\uA040\u0000\uA040\u0000\uA040\u0000\uDF00\uE080\u0005\uE080\n\uDF00\uE0FF\u0003\u0007\uDF00\uCFFF\u0000";
}
