/*
 * Checks EventSender's update events and the change detection in OptionStorage and
 * DeviceInfoHelper. The controller is replaced by a subclass whose sendEvent records each event's
 * wire string, so nothing reaches the network and the tests read the parameters directly.
 */
package play.war.backoffice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import play.war.backoffice.net.requests.OrderId;

@RunWith(RobolectricTestRunner.class)
public class EventSenderTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final List<String> sent = new ArrayList<>();
    private final EventController controller = new EventController() {
        @Override
        public void sendEvent(CustomParams arguments) {
            sent.add(arguments.toString());
        }
    };

    @Test
    public void updateSettingTreatsNullAsEmptyAndSendsAChangedUserIdAlone() {
        OrderId.initialize(context);
        OptionStorage storage = new OptionStorage(context);
        DeviceInfoHelper deviceInfo = new DeviceInfoHelper(context, storage, "token", "player");
        EventSender sender = new EventSender(deviceInfo, controller);
        // The sent user id matches the current one, and the sent tracker id is empty while none is
        // stored. With null counted as empty, there is nothing to send.
        deviceInfo.sendedGameUserId = "player";
        deviceInfo.sendedTrackerId = "";
        sender.sendUpdateSettings();
        assertTrue(sent.isEmpty());

        deviceInfo.setGameUserId("other");
        sender.sendUpdateSettings();
        assertEquals(1, sent.size());
        assertTrue(sent.get(0).contains("value=UpdateSetting&"));
        // p9 means eight parameters come before the user id. No tracker id is added, because only
        // the changed setting goes out.
        assertTrue(sent.get(0).contains("name=bo_GameUserId&p9type=String&p9value=other"));
        assertFalse(sent.get(0).contains("bo_TrackerId"));
    }

    @Test
    public void storedSettingsChangeOnlyOnANewValue() {
        OptionStorage storage = new OptionStorage(context);
        // Setters return true only when the value differs from the stored one, and an unset value
        // counts as equal to empty. A new OptionStorage then reads back the persisted token.
        assertFalse(storage.setTrackerId(""));
        assertTrue(storage.setPushToken("push"));
        assertFalse(storage.setPushToken("push"));
        assertEquals("push", new OptionStorage(context).getPushToken());

        DeviceInfoHelper deviceInfo = new DeviceInfoHelper(context, storage, "token", null);
        assertNull(deviceInfo.getGameUserId());
        assertFalse(deviceInfo.setGameUserId(null));
        assertTrue(deviceInfo.setGameUserId("player"));
        assertFalse(deviceInfo.setGameUserId("player"));
        // A null id falls back to the stored one, while an id that is given wins over the stored
        // one.
        assertEquals("player", new DeviceInfoHelper(context, storage, "token", null).getGameUserId());
        assertEquals("given", new DeviceInfoHelper(context, storage, "token", "given").getGameUserId());
    }
}
