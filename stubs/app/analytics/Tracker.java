package analytics;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the app's analytics service, which can't be had here: it keeps every hit in
 * order and prints it, instead of sending it anywhere.
 */
public class Tracker {

    private static final Tracker instance = new Tracker();
    private final List<String> hits = new ArrayList<>();

    public static Tracker getInstance() {
        return instance;
    }

    public synchronized void sendScreen(String screenName) {
        hit("screen " + screenName);
    }

    public synchronized void sendEvent(String category, String action) {
        hit("event " + category + " / " + action);
    }

    public synchronized List<String> getHits() {
        return new ArrayList<>(hits);
    }

    private void hit(String hit) {
        hits.add(hit);
        System.out.println("Analytics: " + hit);
    }
}
