/*
 * Robolectric tests of the app's deck, text and card-hand views and of its layout and
 * resource-loading helpers, run on a 1280x800 landscape screen with native graphics so that drawn
 * pixels can be read back. Before each test the settings are reset and CardManager.init(1f) runs;
 * after it the CardManager singleton is cleared. The helper layout measures a view and places it
 * at the origin, touch sends one synthetic event either near a child's corner or at the view's top
 * right corner, and hand builds an open two-card hand on top of both. The tests then scan bitmaps
 * for stray or missing pixels, or feed touch sequences and check listener callbacks and child
 * positions.
 */
package com.elterel.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.elterel.activity.AboutActivity;
import com.elterel.fenlelia.TestSupport;
import com.elterel.fenlelia.common.FenleliaCardContext;
import com.elterel.fenlelia.resources.CardManager;
import com.elterel.fenlelia.views.cards.DeckView;
import com.elterel.fenlelia.views.cards.OneLineCardsView;
import com.elterel.layout.AbstractGameLayout;
import com.elterel.resources.AbstractResource;
import com.elterel.resources.AbstractResourceManager;
import com.elterel.resources.AbstractResourceType;
import com.elterel.view.card.AbstractCardView;
import com.elterel.view.card.CardSelectionMethod;
import com.elterel.view.card.MultiLineCardLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import fenlelia.cards.Card;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ViewsTest {

    /**
     * The Robolectric application; views built from it get the landscape configuration set on the
     * class.
     */
    private final Context mContext = RuntimeEnvironment.getApplication();
    /**
     * Two cards for every hand: index 0 is the one touched, and index 1 is the one it is compared
     * against.
     */
    private static final Card[] CARDS = {Card.SIX_OF_CLUBS, Card.SEVEN_OF_CLUBS};

    @Before
    public void setUp() throws Exception {
        TestSupport.resetSettings();
        CardManager.init(1f);
    }

    @After
    public void tearDown() {
        // Clearing the singleton keeps a manager from one test out of the next;
        // deckDrawsInsideItsOwnSize installs its own.
        CardManager.setInstance(null);
    }

    /**
     * Measures and then lays out at the view's measured size, as a parent would, so getWidth,
     * getHeight and the children's positions are set before touch or the asserts read them.
     */
    private static void layout(View view, int widthSpec, int heightSpec) {
        view.measure(widthSpec, heightSpec);
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
    }

    private static void touch(View view, int action, View at) {
        // With no target the point is (width - 1, 1), the top right corner, which the tests use as
        // a spot off the cards; with a target it is 5 px inside the child's top-left corner, in
        // the parent's coordinates because getLeft and getTop are relative to the parent.
        float x = at == null ? view.getWidth() - 1 : at.getLeft() + 5, y = at == null ? 1 : at.getTop() + 5;
        long now = SystemClock.uptimeMillis();
        // The event goes through dispatchTouchEvent, so the view's own interception and child
        // dispatch run as they would for a real touch.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    /** An open hand of two cards, laid out 1000 px wide and at most 1000 px tall, that takes one card. */
    private static <V extends AbstractCardView<Card>> V hand(V cards, CardSelectionMethod method) {
        cards.setOpen(true);
        cards.addCards(CARDS);
        cards.selectCards(1, null);
        cards.setCardSelectionMethod(method);
        // EXACTLY fixes the width at 1000 px, while AT_MOST lets the view pick any height up to
        // 1000, so tests can check that the children fit the height it picks.
        layout(cards, View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.AT_MOST));
        return cards;
    }

    @Test
    public void deckDrawsInsideItsOwnSize() throws Exception {
        // Replaces the manager from setUp with one prepared from a fresh builder before the deck
        // is built.
        CardManager.setInstance(CardManager.prepare(CardManager.builder()));
        DeckView deck = new DeckView(mContext);
        deck.setData(24, Card.SIX_OF_CLUBS);
        // UNSPECIFIED lets the deck report the size it wants, with no limit from the parent.
        int any = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        deck.measure(any, any);
        int w = deck.getMeasuredWidth(), h = deck.getMeasuredHeight(), margin = 50;
        // A 50 px margin on every side: a 100x150 deck, for example, gives a 200x250 bitmap, so
        // anything drawn outside the deck's bounds lands where it can be seen.
        Bitmap bitmap = Bitmap.createBitmap(w + 2 * margin, h + 2 * margin, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Moves the deck's origin to (50,50), so drawing at negative coordinates or past w and h
        // falls into the margin instead of off the bitmap's edge.
        canvas.translate(margin, margin);
        // onBufferedDraw is not public, so reflection calls it directly with the measured size,
        // with no attach or layout around it.
        Method draw = DeckView.class.getDeclaredMethod("onBufferedDraw", Canvas.class, int.class, int.class);
        draw.setAccessible(true);
        draw.invoke(deck, canvas, w, h);
        for (int y = 0; y < bitmap.getHeight(); y++) {
            for (int x = 0; x < bitmap.getWidth(); x++) {
                boolean inside = x >= margin && x < margin + w && y >= margin && y < margin + h;
                // A new ARGB_8888 bitmap starts transparent, so any alpha in the margin came from
                // the draw; the message names the stray pixel.
                assertTrue(x + "," + y, inside || Color.alpha(bitmap.getPixel(x, y)) == 0);
            }
        }
    }

    @Test
    public void positionOfAViewInTheRootIsTakenFromTheRoot() {
        // setup() takes the activity through create, start, resume and visible, so its views
        // exist.
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        DecorativeTextView header = TestSupport.find(about.getWindow().getDecorView(), DecorativeTextView.class);
        // The header must be a direct child of the root, so its own left and top are measured from
        // the root.
        assertEquals(about.getRootLayout(), header.getParent());
        // The root sits below the window's top, as under a status bar.
        ((View) about.getRootLayout().getParent()).setPadding(0, 40, 0, 0);
        // The padding only takes effect once the queued layout pass runs on the paused main
        // looper.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(40, about.getRootLayout().getTop());
        // getViewPosition must give the header's place within the root layout, not within the
        // window, so the 40 px by which the root sits lower must not be added.
        assertArrayEquals(new int[] {header.getLeft(), header.getTop()}, AbstractGameLayout.getViewPosition(header));
    }

    @Test
    public void anImageThatDoesNotDecodeFailsTheLoad() {
        // Every stream this resource opens holds plain text bytes, which decode as no image.
        AbstractResource corrupt = new AbstractResource() {
            public String getId() { return "corrupt"; }
            public InputStream loadResource(String name) { return new ByteArrayInputStream("no image".getBytes()); }
            public AbstractResourceType[] getAvailableResources() { return null; }
        };
        // Each of the two scale modes must fail the load in the same way.
        for (int scale : new int[] {AbstractResourceType.SCALE_EXACTLY, AbstractResourceType.SCALE_FIXED_HEIGHT}) {
            try {
                // Loading happens while the manager is constructed through an empty anonymous
                // subclass; the IOException must come out of that constructor, so reaching fail
                // means the bad image was accepted.
                new AbstractResourceManager(Collections.singletonMap(new AbstractResourceType("card", "card.png", scale), corrupt), 10, 10, 10) {};
                fail("loaded a corrupt image");
            } catch (IOException expected) {
            }
        }
    }

    @Test
    public void shortTextInATallViewIsDrawn() {
        DecorativeTextView text = new DecorativeTextView.Builder(mContext, 100, 10f, "Hi", Typeface.DEFAULT)
                .setColor(Color.WHITE).build();
        Bitmap bitmap = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        // The 200x100 canvas is far taller than a short line needs; the test only requires that
        // some pixel gets drawn.
        text.onBufferedDraw(new Canvas(bitmap), 200, 100);
        boolean drawn = false;
        // Stops at the first pixel with any alpha, since white text on a transparent bitmap shows
        // in alpha alone.
        for (int y = 0; y < 100 && !drawn; y++) {
            for (int x = 0; x < 200 && !drawn; x++) {
                drawn = Color.alpha(bitmap.getPixel(x, y)) != 0;
            }
        }
        assertTrue(drawn);
    }

    @Test
    public void aDownOnAGapAfterACancelledDragReportsNoCard() {
        OneLineCardsView cards = hand(new OneLineCardsView(mContext), CardSelectionMethod.DRAG_AND_DROP);
        // Records each drag state reported, in order.
        final List<Integer> drags = new ArrayList<Integer>();
        cards.setSelectionListener(new AbstractCardView.SelectionListener<Card>() {
            public void onSelectionChanged(AbstractCardView<Card> source) {}
            public void onCardsSelected(AbstractCardView<Card> source, Card[] selectedCards) {}
            public void onCardDrag(AbstractCardView<Card> source, Card card, int x, int y, int dragState) { drags.add(dragState); }
        });
        View card = cards.getCardView(CARDS[0]);
        // A down on the first card starts a drag, and the cancel abandons it; the next down, move
        // and up all land on the top right corner, off the cards.
        touch(cards, MotionEvent.ACTION_DOWN, card);
        touch(cards, MotionEvent.ACTION_CANCEL, card);
        touch(cards, MotionEvent.ACTION_DOWN, null);
        touch(cards, MotionEvent.ACTION_MOVE, null);
        touch(cards, MotionEvent.ACTION_UP, null);
        // Only the first down may report a drag, as starting; any further report would mean the
        // cancelled card was still taken as the one being dragged.
        assertEquals(Collections.singletonList(AbstractCardView.SelectionListener.DRAG_STATE_STARTING), drags);
    }

    @Test
    public void cardRowsFitTheWrappedHeight() {
        // An anonymous AbstractCardView with the multi-line layout, so its cards may wrap into
        // rows under hand's AT_MOST height.
        AbstractCardView<Card> cards = hand(new AbstractCardView<Card>(mContext, null, 0,
                FenleliaCardContext.getInstance(), MultiLineCardLayout.getInstance(), Card.class) {}, CardSelectionMethod.TABLE_CLICK);
        for (int i = 0; i < cards.getChildCount(); i++) {
            // Each child must end within the height the view chose for itself.
            assertTrue(cards.getChildAt(i).getBottom() <= cards.getHeight());
        }
    }

    @Test
    public void aSelectedCardStaysInsideAHandAtTheTop() {
        OneLineCardsView cards = hand(new OneLineCardsView(mContext), CardSelectionMethod.TABLE_CLICK);
        View selected = cards.getCardView(CARDS[0]);
        // Touching the card first and laying out again afterwards lets the selection show up in
        // the card positions.
        touch(cards, MotionEvent.ACTION_DOWN, selected);
        layout(cards, View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.AT_MOST));
        // The selected card must sit at a different height from the other one, yet still lie
        // wholly inside the hand, even though the hand only measured itself as tall as it needed.
        assertNotEquals(cards.getCardView(CARDS[1]).getTop(), selected.getTop());
        assertTrue(selected.getTop() >= 0 && selected.getBottom() <= cards.getHeight());
    }
}
