public class Settings {
	public static int buildNumber = 1758;
	public String label = "";
}
