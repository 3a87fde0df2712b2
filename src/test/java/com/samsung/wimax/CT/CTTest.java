/*
 * Exercises the CT activity end to end. A dialled secret code reaches SecWiMAXCTReceiver, which
 * starts CT in a new task; on resume CT switches the framework's WiMAX off. The open button powers
 * and opens the modem and reads every field into the views; each setter button writes its field
 * and then records "cmd 0", and the load-default buttons record "cmd 1" or "cmd 9". Modem replies
 * reach the UI through WiMAXNative.qCTMsg, so each click drains the main looper until that queue
 * is empty. CtModem records each call as text, which the tests compare.
 */
package com.samsung.wimax.CT;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.net.wimax.Wimax;
import android.net.wimax.WimaxManager;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import standin.CtModem;
import standin.Dialer;
import standin.SystemServer;
import standin.WimaxModem;

@RunWith(RobolectricTestRunner.class)
public class CTTest {

    /** Each setter: its button, the view it sends, and the group and id of the field. */
    private static final Object[][] SETTERS = {
        { R.id.BT_SET_MAX_NUM_OF_USED_FA, R.id.SP_MAX_NUM_OF_USED_FA, "1,97" },
        { R.id.BT_SET_FA_INDEX_0, R.id.ET_FA_INDEX_0, "1,98" },
        { R.id.BT_SET_FA_BW_0, R.id.SP_FA_BW_0, "1,99" },
        { R.id.BT_SET_FA_INDEX_1, R.id.ET_FA_INDEX_1, "1,101" },
        { R.id.BT_SET_FA_BW_1, R.id.SP_FA_BW_1, "1,102" },
        { R.id.BT_SET_FA_INDEX_2, R.id.ET_FA_INDEX_2, "1,104" },
        { R.id.BT_SET_FA_BW_2, R.id.SP_FA_BW_2, "1,105" },
        { R.id.BT_SET_Best_FA_Option, R.id.SP_Best_FA_Option, "1,116" },
        { R.id.BT_SET_MIMO_ON_OFF, R.id.SP_MIMO_ON_OFF, "1,59" },
        { R.id.BT_Diversity_Antenna_ON_OFF, R.id.SP_Diversity_Antenna_ON_OFF, "2,0" },
        { R.id.BT_SET_AUTH_POLICY_SUPPORT, R.id.SP_AUTH_POLICY_SUPPORT, "1,7" },
        { R.id.BT_SET_ARQ_SUPPORT, R.id.SP_ARQ_SUPPORT, "1,29" },
        { R.id.BT_SET_Idle_Mode, R.id.SP_Idle_Mode, "1,30" },
        { R.id.BT_SET_IDLE_TIMER, R.id.ET_IDLE_TIMER, "1,10" },
        { R.id.BT_SET_POWER_CONTROL, R.id.SP_POWER_CONTROL_ON_OFF, "1,12" },
        { R.id.BT_SET_TX_POWER, R.id.ET_TX_POWER, "1,14" },
    };

    /**
     * Every button that opening must enable: open, both load defaults and each setter button of
     * SETTERS.
     */
    private static final int[] BUTTONS = { R.id.BT_OPEN_DEVICE, R.id.BT_LOAD_DEFAULT, R.id.BT_ODB_LOAD_DEFAULT,
        R.id.BT_SET_MAX_NUM_OF_USED_FA, R.id.BT_SET_FA_INDEX_0, R.id.BT_SET_FA_BW_0, R.id.BT_SET_FA_INDEX_1,
        R.id.BT_SET_FA_BW_1, R.id.BT_SET_FA_INDEX_2, R.id.BT_SET_FA_BW_2, R.id.BT_SET_Best_FA_Option,
        R.id.BT_SET_MIMO_ON_OFF, R.id.BT_Diversity_Antenna_ON_OFF, R.id.BT_SET_AUTH_POLICY_SUPPORT,
        R.id.BT_SET_ARQ_SUPPORT, R.id.BT_SET_Idle_Mode, R.id.BT_SET_IDLE_TIMER, R.id.BT_SET_POWER_CONTROL,
        R.id.BT_SET_TX_POWER };

    private final Application app = RuntimeEnvironment.getApplication();

    /** The secret code dialled, then the activity the receiver started, shown. */
    private ActivityController<CT> dial() {
        // WiMAX_CT is the host the receiver acts on; anotherHostStartsNothing shows that another
        // host starts nothing.
        Dialer.dialSecretCode("WiMAX_CT");
        // Idling delivers the broadcast, so the receiver has started CT before its intent is
        // taken.
        shadowOf(Looper.getMainLooper()).idle();
        // setup() creates, starts and resumes CT from the very intent the receiver started, so the
        // WiMAX switch-off in resume has run before a test sees the activity.
        return Robolectric.buildActivity(CT.class, shadowOf(app).getNextStartedActivity()).setup();
    }

    private static void click(CT ct, int id) {
        // checkedPerformClick refuses a view that is not shown or not enabled, so a disabled
        // button fails the test instead of being clicked silently.
        assertTrue(shadowOf((View) ct.findViewById(id)).checkedPerformClick());
        drain();
    }

    /** Runs the UI thread until it has applied every packet the modem sent. */
    private static void drain() {
        // Replies come from another thread, so handling one may let more arrive. The loop stops
        // when the queue is empty or after 10 seconds of wall time, and the assertion fails in the
        // latter case.
        long end = System.currentTimeMillis() + 10000;
        do {
            shadowOf(Looper.getMainLooper()).idle();
        } while (!WiMAXNative.qCTMsg.isEmpty() && System.currentTimeMillis() < end);
        assertTrue(WiMAXNative.qCTMsg.isEmpty());
    }

    private static String shown(CT ct, int id) {
        Object view = ct.findViewById(id);
        // A spinner shows its selected item, any other view its text; a view of neither kind fails
        // the cast.
        if (view instanceof Spinner)
            return (String) ((Spinner) view).getSelectedItem();
        return ((TextView) view).getText().toString();
    }

    private static List<String> lastCalls(int n) {
        List<String> calls = CtModem.calls();
        // The last n recorded calls; an n larger than the log throws.
        return calls.subList(calls.size() - n, calls.size());
    }

    /** Opens the device and sets its TX power to 5; returns the value it had. */
    private static String openAndSetTxPowerTo5(CT ct) {
        click(ct, R.id.BT_OPEN_DEVICE);
        // Read right after open, this is the value the load-default tests take as the factory
        // value.
        String before = shown(ct, R.id.ET_TX_POWER);
        ((EditText) ct.findViewById(R.id.ET_TX_POWER)).setText("5");
        click(ct, R.id.BT_SET_TX_POWER);
        return before;
    }

    @Test
    public void theSecretCodeStartsCtInANewTask() {
        Dialer.dialSecretCode("WiMAX_CT");
        shadowOf(Looper.getMainLooper()).idle();

        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(CT.class.getName(), started.getComponent().getClassName());
        // The receiver starts CT from a non-activity context, so it must ask for a new task.
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void anotherHostStartsNothing() {
        Dialer.dialSecretCode("WiMAX");
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(app).getNextStartedActivity());

        // nor does the receiver itself act on it
        new SecWiMAXCTReceiver().onReceive(app,
                new Intent(SecWiMAXCTReceiver.SECRET_CODE_ACTION, Uri.parse("android_secret_code://WiMAX")));
        // Calling onReceive directly with host WiMAX starts no activity either.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void resumingTurnsTheFrameworksWimaxOffThenEnablesOpen() {
        Wimax.switchOn();
        WimaxManager wimax = (WimaxManager) app.getSystemService("WiMax");
        // WiMAX is on before CT is shown, so resuming must switch it off: status 1 afterwards.
        assertTrue(wimax.isWimaxEnabled());

        CT ct = dial().get();
        assertEquals(1, wimax.getWimaxStatus());
        assertTrue(ct.findViewById(R.id.BT_OPEN_DEVICE).isEnabled());
        // Before open, only the open button is enabled.
        assertFalse(ct.findViewById(R.id.BT_LOAD_DEFAULT).isEnabled());
    }

    @Test
    public void withWimaxOffOpenIsEnabledAtOnce() {
        CT ct = dial().get();
        assertEquals(1, ((WimaxManager) app.getSystemService("WiMax")).getWimaxStatus());
        assertTrue(ct.findViewById(R.id.BT_OPEN_DEVICE).isEnabled());
        // With WiMAX already off, resuming sends no stopWimax().
        assertFalse(WimaxModem.calls().contains("stopWimax()"));
    }

    @Test
    public void openingPowersAndOpensTheModemAndReadsEveryField() {
        ActivityController<CT> controller = dial();
        CT ct = controller.get();
        click(ct, R.id.BT_OPEN_DEVICE);

        assertEquals("OpenDevice >> Success!!!", ShadowToast.getTextOfLatestToast());
        for (int id : BUTTONS)
            assertTrue(ct.findViewById(id).isEnabled());
        // The MAC address comes from group 3, id 1, and each setter's view from the group and id
        // in its SETTERS row.
        assertEquals(CtModem.field(3, 1), shown(ct, R.id.ET_MAC_ADDRESS));
        for (Object[] setter : SETTERS) {
            String[] field = ((String) setter[2]).split(",");
            assertEquals((String) setter[2], CtModem.field(Integer.parseInt(field[0]), Integer.parseInt(field[1])),
                    shown(ct, (Integer) setter[1]));
        }

        // a second press reads again and opens nothing
        click(ct, R.id.BT_OPEN_DEVICE);
        // A second open reads group 3, id 1 again, but "open" is recorded only once.
        assertEquals(2, CtModem.calls().stream().filter("read 3,1"::equals).count());
        assertEquals(1, CtModem.calls().stream().filter("open"::equals).count());
        // Pausing closes and powers off the modem, so the receive thread of this test ends.
        controller.pause();
    }

    @Test
    public void aModemThatWontPowerOnLeavesTheButtonsOff() {
        ActivityController<CT> controller = dial();
        CT ct = controller.get();
        // The power-on failure is set after CT resumed, so it affects only the open click.
        CtModem.failPowerOn();
        click(ct, R.id.BT_OPEN_DEVICE);

        // showedToast looks at every toast shown, not just the latest.
        assertTrue(ShadowToast.showedToast("Power On >>> fail !!!!!"));
        assertFalse(ct.findViewById(R.id.BT_SET_TX_POWER).isEnabled());
        assertFalse(CtModem.calls().contains("open"));
        controller.pause();
    }

    @Test
    public void eachSetterSendsItsFieldThenTheNvramUpdate() {
        ActivityController<CT> controller = dial();
        CT ct = controller.get();
        click(ct, R.id.BT_OPEN_DEVICE);

        String[] sent = new String[SETTERS.length];
        for (int i = 0; i < SETTERS.length; i++) {
            Object view = ct.findViewById((Integer) SETTERS[i][1]);
            if (view instanceof Spinner) {
                Spinner spinner = (Spinner) view;
                // Each spinner moves one item on, wrapping to the first, so the sent value differs
                // from the one read. Each edit field gets 70 plus its row, e.g. TX power in row 15
                // sends 85 and expects "write 1,14=85" then "cmd 0".
                spinner.setSelection((spinner.getSelectedItemPosition() + 1) % spinner.getCount());
                sent[i] = (String) spinner.getSelectedItem();
            } else {
                sent[i] = String.valueOf(70 + i);
                ((EditText) view).setText(sent[i]);
            }
            click(ct, (Integer) SETTERS[i][0]);
            assertEquals(Arrays.asList("write " + SETTERS[i][2] + "=" + sent[i], "cmd 0"), lastCalls(2));
        }

        // what was written reads back
        click(ct, R.id.BT_OPEN_DEVICE);
        // Reopening reads every field back, and each must show the value just written.
        for (int i = 0; i < SETTERS.length; i++)
            assertEquals(sent[i], shown(ct, (Integer) SETTERS[i][1]));

        // an empty field is sent as "0"
        ((EditText) ct.findViewById(R.id.ET_TX_POWER)).setText("");
        // The empty TX power field is sent as 0.
        click(ct, R.id.BT_SET_TX_POWER);
        assertEquals(Arrays.asList("write 1,14=0", "cmd 0"), lastCalls(2));
        controller.pause();
    }

    @Test
    public void loadDefaultRestoresTheFactoryValuesAndShowsThem() {
        ActivityController<CT> controller = dial();
        CT ct = controller.get();
        String factory = openAndSetTxPowerTo5(ct);

        click(ct, R.id.BT_LOAD_DEFAULT);
        List<String> calls = CtModem.calls();
        // "cmd 0" must follow the first "cmd 1"; if no "cmd 1" was recorded, indexOf gives -1 and
        // subList throws.
        assertEquals(Arrays.asList("cmd 1", "cmd 0"), calls.subList(calls.indexOf("cmd 1"), calls.indexOf("cmd 1") + 2));
        // After the load the TX power view shows the factory value again without a further open.
        assertEquals(factory, shown(ct, R.id.ET_TX_POWER));
        controller.pause();
    }

    @Test
    public void odbLoadDefaultRestoresTheFactoryValuesForTheNextRead() {
        ActivityController<CT> controller = dial();
        CT ct = controller.get();
        String factory = openAndSetTxPowerTo5(ct);

        click(ct, R.id.BT_ODB_LOAD_DEFAULT);
        assertEquals(Arrays.asList("cmd 9", "cmd 0"), lastCalls(2));
        // ODB load default leaves the shown 5 until the next open reads the factory value back.
        assertEquals("5", shown(ct, R.id.ET_TX_POWER));
        click(ct, R.id.BT_OPEN_DEVICE);
        assertEquals(factory, shown(ct, R.id.ET_TX_POWER));
        controller.pause();
    }

    @Test
    public void theLoadDefaultsWantAnOpenDevice() {
        CT ct = dial().get();
        for (int id : new int[] { R.id.BT_LOAD_DEFAULT, R.id.BT_ODB_LOAD_DEFAULT }) {
            // Reset so the latest toast comes from this click. performClick is used instead of
            // click, so no drain runs.
            ShadowToast.reset();
            ((Button) ct.findViewById(id)).performClick();
            assertEquals("Device is not opened!!", ShadowToast.getTextOfLatestToast());
        }
        // With the device closed, neither button records any command.
        assertFalse(CtModem.calls().stream().anyMatch(call -> call.startsWith("cmd")));
    }

    @Test
    public void leavingClosesThePowersOffAndFinishes() throws Exception {
        ActivityController<CT> controller = dial();
        CT ct = controller.get();
        click(ct, R.id.BT_OPEN_DEVICE);
        // The receive thread exists once open has run and is found by its name.
        Thread receiver = Thread.getAllStackTraces().keySet().stream()
                .filter(thread -> thread.getName().equals("RecvCTMsg")).findFirst().get();

        controller.pause();
        // Pausing records close then power off, in that order, and finishes CT.
        assertEquals(Arrays.asList("close", "power off"), lastCalls(2));
        assertTrue(ct.isFinishing());
        // The receive thread must end within five seconds of the pause.
        receiver.join(5000);
        assertFalse(receiver.isAlive());
    }
}
