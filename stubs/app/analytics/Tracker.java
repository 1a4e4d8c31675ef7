package analytics;

/**
 * Stand-in for the app's analytics service, which can't be had here: it prints every screen and
 * event hit instead of sending it anywhere.
 */
public class Tracker {

    private static final Tracker instance = new Tracker();

    public static Tracker getInstance() {
        return instance;
    }

    public void sendScreen(String screenName) {
        System.out.println("Analytics: screen " + screenName);
    }

    public void sendEvent(String category, String action) {
        System.out.println("Analytics: event " + category + " / " + action);
    }
}
