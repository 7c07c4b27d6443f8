/*
 * Drives PALivenessDetector directly, with no screen. Each test starts the shared instance in a
 * mode, resets it with a Recorder and feeds Frames until a wanted tip is recorded. The tests cover
 * init failure, detectWithImage's return codes, the per-frame rule tips, success in each mode, a
 * vanished face in the action stage and the countdown to timeout. release after each test frees
 * the instance for the next.
 */
package com.pingan.paeauth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.pingan.paeauth.bean.PALivenessDetectionFrame;

import org.junit.After;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

// By name: badModelPathFailsEveryInit needs the singleton before its first init, and
// detectWithImageErrorCodes before its first reset. Surefire runs each test class in a JVM of its
// own.
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PALivenessDetectorTest {

    /**
     * The test thread reads the list and the volatile frame while callbacks may come from another
     * thread. The copy-on-write list lets feedUntil iterate while tips are still being added.
     */
    static class Recorder extends CallBackDetect {
        final List<UserTip> tips = new CopyOnWriteArrayList<>();
        volatile PALivenessDetectionFrame frame;

        @Override
        public void onDetectionSuccessResult(PALivenessDetectionFrame result, UserTip error) {
            frame = result;
            tips.add(error);
        }

        @Override
        public String BackUserTips(UserTip error) {
            tips.add(error);
            return error.name();
        }
    }

    private final Recorder recorder = new Recorder();
    private PALivenessDetector detector;

    private void start(int mode) {
        DetectorParams params = new DetectorParams();
        // A model path in the temp directory lets init return 0; the no-model path below makes it
        // return 5.
        params.setPALivenessDetectorModelPath(System.getProperty("java.io.tmpdir"));
        params.setPALivenessDetectorActiveRandomMode(mode);
        detector = PALivenessDetector.getInstance(params);
        assertEquals(0, detector.init(recorder));
        detector.setOutTime(30);
        // Tests that need other out times or warning settings change them after start.
        detector.setShowLTRBWarn(false);
    }

    /** Feeds the frame as a camera does until one of the tips comes; returns it. */
    private UserTip feedUntil(byte[] frame, UserTip... any) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10000;
        while (true) {
            // Recorded tips are checked before each new frame, so a tip from an earlier frame ends
            // the wait at once; the first wanted tip in arrival order is returned.
            for (UserTip tip : recorder.tips) {
                if (Arrays.asList(any).contains(tip)) {
                    return tip;
                }
            }
            assertTrue("no " + Arrays.toString(any), System.currentTimeMillis() < deadline);
            // Frames are fed at the portrait size 480 x 640, about 5 ms apart.
            detector.detectWithImage(frame, Frames.WIDTH, Frames.HEIGHT);
            Thread.sleep(5);
        }
    }

    private void feedFor(byte[] frame, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            detector.detectWithImage(frame, Frames.WIDTH, Frames.HEIGHT);
            Thread.sleep(5);
        }
    }

    @After
    public void release() {
        detector.release();
    }

    @Test
    public void badModelPathFailsEveryInit() {
        DetectorParams params = new DetectorParams();
        params.setPALivenessDetectorModelPath(new File(System.getProperty("java.io.tmpdir"), "no-model").getPath());
        detector = PALivenessDetector.getInstance(params);
        // Both calls give 5: a failed init leaves the next call's result unchanged.
        assertEquals(5, detector.init(recorder));
        assertEquals(5, detector.init(recorder));
    }

    @Test
    public void detectWithImageErrorCodes() throws InterruptedException {
        start(0);
        byte[] face = Frames.face();
        // Before reset the call returns 1. After reset, null data returns 2, the first two frames
        // return 0 and the third returns 3, yet the same frame still reaches success when fed over
        // time.
        assertEquals(1, detector.detectWithImage(face, Frames.WIDTH, Frames.HEIGHT));
        detector.reset(recorder);
        assertEquals(2, detector.detectWithImage(null, Frames.WIDTH, Frames.HEIGHT));
        // Every second call is queued; the consumer takes nothing in its first second.
        assertEquals(0, detector.detectWithImage(face, Frames.WIDTH, Frames.HEIGHT));
        assertEquals(0, detector.detectWithImage(face, Frames.WIDTH, Frames.HEIGHT));
        assertEquals(3, detector.detectWithImage(face, Frames.WIDTH, Frames.HEIGHT));
        feedUntil(face, UserTip.DETECTION_SUCCESS);
    }

    @Test
    public void frameRulesGiveTheirTips() throws InterruptedException {
        start(0);
        detector.reset(recorder);
        byte[] left = Frames.box(Frames.blank(), 400, 260, 60, 120, 100, 200);
        Object[][] rules = {
                {Frames.blank(), UserTip.NO_FACE},
                {Frames.box(Frames.face(), 20, 260, 100, 120, 100, 200), UserTip.MUTII_FACE},
                {Frames.box(Frames.blank(), 140, 200, 200, 240, 100, 200), UserTip.TOO_NEAR},
                {left, UserTip.TOO_LEFT},
                {Frames.box(Frames.blank(), 10, 260, 100, 120, 100, 200), UserTip.TOO_RIGHT},
                {Frames.box(Frames.blank(), 190, 20, 100, 120, 100, 200), UserTip.TOO_UP},
                {Frames.box(Frames.blank(), 190, 540, 100, 90, 100, 200), UserTip.TOO_DOWN},
                {left, UserTip.NO_FACE},
                {Frames.box(Frames.blank(), 190, 260, 100, 120, 20, 60), UserTip.TOO_DARK},
                {Frames.box(Frames.blank(), 190, 260, 100, 120, 210, 250), UserTip.TOO_LIGHT},
                {Frames.box(Frames.blank(), 190, 260, 100, 120, 150, 150), UserTip.TOO_BLUR},
        };
        for (Object[] rule : rules) {
            // Off-centre warnings are on for every rule but NO_FACE, so the same left box gives
            // TOO_LEFT with them on and NO_FACE with them off.
            detector.setShowLTRBWarn(rule[1] != UserTip.NO_FACE);
            // Clearing per rule means only this rule's tips count, and none of them may be a
            // success.
            recorder.tips.clear();
            feedUntil((byte[]) rule[0], (UserTip) rule[1]);
            assertFalse(recorder.tips.contains(UserTip.DETECTION_SUCCESS));
        }
        // A plain face still passes afterwards, so the bad frames left the detector usable.
        feedUntil(Frames.face(), UserTip.DETECTION_SUCCESS);
    }

    @Test
    public void mode0SharpFacePasses() throws InterruptedException {
        start(0);
        detector.reset(recorder);
        byte[] face = Frames.face();
        feedUntil(face, UserTip.DETECTION_SUCCESS);
        PALivenessDetectionFrame frame = recorder.frame;
        // The face box (190, 260, 100, 120), widened by cropFaceRect.
        assertEquals(Arrays.asList(170, 214, 140, 180), Arrays.asList(frame.getRect_x(), frame.getRect_y(),
                frame.getRect_width(), frame.getRect_height()));
        // 150 is the mean of the box's two column values, 100 and 200.
        assertEquals(150f, frame.getBrightness(), 0.01f);
        assertEquals(100f / 255, frame.getMotionblurness(), 0.001f);
        assertTrue(Arrays.equals(face, frame.getYuvData()));
    }

    /** Passes the first stage with a sharp face; returns the action stage's start tip. */
    private UserTip startActionStage(int mode) throws InterruptedException {
        start(mode);
        detector.reset(recorder);
        // Either action tip is accepted, since mode 2 gives mouth or head at random.
        UserTip stage = feedUntil(Frames.face(), UserTip.DECTECT_MOUTH_START, UserTip.DECTECT_HEAD_START);
        // The stage's first frames set its baseline.
        feedFor(Frames.face(), 200);
        return stage;
    }

    @Test
    public void mode1MouthMovesAndPasses() throws InterruptedException {
        assertEquals(UserTip.DECTECT_MOUTH_START, startActionStage(1));
        feedUntil(Frames.openMouth(), UserTip.DETECTION_SUCCESS);
        // The test expects the brighter mouth band to give a mouth motion of at least 0.15.
        assertTrue(recorder.frame.getMouth_motion() >= 0.15f);
    }

    @Test
    public void mode1VanishedFaceIsAnAttack() throws InterruptedException {
        startActionStage(1);
        // A blank frame in the action stage ends in the discontinuity tip and never in success.
        feedUntil(Frames.blank(), UserTip.DETECTION_FAILED_DISCONTINUITYATTACK);
        assertFalse(recorder.tips.contains(UserTip.DETECTION_SUCCESS));
    }

    @Test
    public void mode2MatchingActionPasses() throws InterruptedException {
        if (startActionStage(2) == UserTip.DECTECT_MOUTH_START) {
            feedUntil(Frames.openMouth(), UserTip.DETECTION_SUCCESS);
        } else {
            // Yaw -11 then +11 degrees: the face turns left and right.
            feedFor(Frames.box(Frames.blank(), 130, 260, 100, 120, 100, 200), 200);
            // Box centres at x 180 and then 300, 60 pixels either side of the centre 240, with 200
            // ms on the first before waiting on the second.
            feedUntil(Frames.box(Frames.blank(), 250, 260, 100, 120, 100, 200), UserTip.DETECTION_SUCCESS);
        }
    }

    @Test
    public void timeoutCountsDownThenEnds() throws InterruptedException {
        start(0);
        // An out time of 2 gives two countdown tips, 2 then 1, before the timeout.
        detector.setOutTime(2);
        detector.reset(recorder);
        feedUntil(Frames.blank(), UserTip.DETECTION_TIMEOUT);
        List<UserTip> countdown = new ArrayList<>(recorder.tips);
        // Blank frames give NO_FACE over and over, so it is removed before comparing the order.
        countdown.removeAll(Arrays.asList(UserTip.NO_FACE));
        assertEquals(Arrays.asList(UserTip.DECTECT_START, UserTip.COUNT_DOWN_2, UserTip.COUNT_DOWN_1,
                UserTip.DETECTION_TIMEOUT), countdown);
    }
}
