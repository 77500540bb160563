// Stand-in for the GUI library's footer callbacks: apply, reset and done.
package JP.BrileTec.simpleguiapi.api;

public record SimpleGuiCallbacks(Runnable apply, Runnable reset, Runnable done) {
    public static SimpleGuiCallbacks of(Runnable apply, Runnable reset, Runnable done) {
        return new SimpleGuiCallbacks(apply, reset, done);
    }
}
