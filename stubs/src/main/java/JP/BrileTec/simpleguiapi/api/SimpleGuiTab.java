// Stand-in for the GUI library's tab: an id, a title key, and whether it is the tab that shows every other tab's rows.
package JP.BrileTec.simpleguiapi.api;

public record SimpleGuiTab(String id, String key, boolean all) {
    public static SimpleGuiTab of(String id, String key) {
        return new SimpleGuiTab(id, key, false);
    }

    public static SimpleGuiTab allTab(String id, String key) {
        return new SimpleGuiTab(id, key, true);
    }
}
