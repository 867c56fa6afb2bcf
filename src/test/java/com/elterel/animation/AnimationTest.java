/*
 * Robolectric tests of card animation. One builds a MovingCard move from x = 0 to x = 400 with a
 * linear interpolator and reads the matrix a quarter of the way through. The other sends two
 * appearance requests to one Animator before the main looper runs, then checks that the first
 * request's end handler has run. The helper at supplies the start and end points.
 */
package com.elterel.animation;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Looper;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.Transformation;

import com.elterel.fenlelia.TestSupport;
import com.elterel.fenlelia.common.FenleliaCardContext;
import com.elterel.fenlelia.resources.CardManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import fenlelia.cards.Card;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AnimationTest {

    /**
     * The Robolectric application; each test gets a new one.
     */
    private final Context mContext = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        // The second test installs a CardManager singleton, and clearing it here keeps it from
        // reaching later tests.
        CardManager.setInstance(null);
    }

    /** A provider with no card views whose default location is (x, 0). */
    private static <C> AnimationProvider<C> at(final int x) {
        // Each call makes a new provider with no card views, so only the default location (x, 0)
        // places the card.
        return new AnimationProvider<C>() {
            public boolean isOpen() { return true; }
            public View getCardView(C card) { return null; }
            public boolean getDefaultAnimationLocation(int[] xy) { xy[0] = x; xy[1] = 0; return true; }
        };
    }

    @Test
    public void moveFollowsTheGivenInterpolator() {
        MovingCard card = new MovingCard(mContext);
        // Runs for 1000 ms with a 100x140 bitmap, from at(0) to at(400).
        card.buildAnimation(null, 1000).setCardBitmap(Bitmap.createBitmap(100, 140, Bitmap.Config.ARGB_8888))
                .setInterpolator(new LinearInterpolator()).startFromLocation(at(0)).moveToLocation(at(400)).execute();
        Animation animation = card.getAnimation();
        // Android animations need initialize with the object and parent sizes before
        // getTransformation gives a result.
        animation.initialize(100, 140, 1000, 1000);
        // With start time 0 and a 1000 ms duration, time 250 is 250 / 1000 = 0.25 of the way; a
        // linear interpolator keeps it at 0.25.
        animation.setStartTime(0);
        Transformation t = new Transformation();
        animation.getTransformation(250, t);
        float[] values = new float[9];
        t.getMatrix().getValues(values);
        // From -1 to 399 (the one-pixel shift), a quarter of the way at a steady pace.
        assertEquals(99, values[Matrix.MTRANS_X], 1);
    }

    @Test
    public void aSecondRequestBeforeTheFirstRunsFinishesTheFirst() throws Exception {
        TestSupport.resetSettings();
        CardManager.init(1f);
        CardManager.setInstance(CardManager.prepare(CardManager.builder()));
        Animator<Card> animator = new Animator<Card>(mContext, FenleliaCardContext.getInstance(), 1);
        animator.setAnimationDuration(1000);
        // A one-element array, because the anonymous runnable can only reach effectively final
        // locals and must still set a flag the test reads.
        final boolean[] ended = new boolean[1];
        AnimationEventHandler first = animator.newEventHandler().setOnEnd(new ProtectedRunnable() {
            protected void onRun() { ended[0] = true; }
        });
        animator.showAnimation(Animator.ANIMATION_CARD_APPEARANCE, at(0), at(400), first, Card.SIX_OF_CLUBS);
        // The second request is made before the looper has run anything from the first.
        animator.showAnimation(Animator.ANIMATION_CARD_APPEARANCE, at(0), at(400), animator.newEventHandler(), Card.SEVEN_OF_CLUBS);
        // Runs every task posted to the main looper, so the first animation's end handler has had
        // its chance before the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ended[0]);
    }
}
