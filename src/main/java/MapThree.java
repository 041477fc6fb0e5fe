public class MapThree {

    public String label = "";
}
