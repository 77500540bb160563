/*
 * Fabric pre-launch hook that sets up the version-specific runtime jar and mixins before the other
 * entrypoints run.
 */
package JP.BrileTec.chatutility.bootstrap;

import net.fabricmc.loader.api.entrypoint.PreLaunchEntrypoint;

public final class ChatUtilityPreLaunch implements PreLaunchEntrypoint {
    @Override
    public void onPreLaunch() {
        ChatUtilityRuntime.ensureConfigured();
    }
}
