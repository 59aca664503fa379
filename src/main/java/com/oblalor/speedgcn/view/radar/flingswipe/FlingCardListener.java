package com.oblalor.speedgcn.view.radar.flingswipe;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * Moves the top card of a SwipeFlingAdapterView with the finger. The card follows the drag and
 * tilts with it; the parent hears the progress (-1 at a full width to the left, 1 to the right).
 * Released past a quarter of the parent's width, the card flies off on that side and the parent
 * is told it has left; released short of that, it springs back. A touch that does not move is a
 * click. selectLeft()/selectRight() throw the card out without a drag.
 */
public class FlingCardListener implements View.OnTouchListener {

    private static final int ANIMATION_MS = 250;

    private final SwipeFlingAdapterView parent;
    private final View card;
    private final Object dataObject;
    private final float originX;
    private final float originY;
    private final int touchSlop;

    private float downRawX, downRawY;
    private boolean dragging;
    /** Set from the first touch or throw until the card is back in place or gone. */
    private boolean busy;

    public FlingCardListener(SwipeFlingAdapterView parent, View card, Object dataObject) {
        this.parent = parent;
        this.card = card;
        this.dataObject = dataObject;
        this.originX = card.getX();
        this.originY = card.getY();
        this.touchSlop = ViewConfiguration.get(card.getContext()).getScaledTouchSlop();
    }

    /** True while the card is held, springing back or flying out. */
    public boolean isTouching() {
        return busy;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (busy) {
                    return false;
                }
                busy = true;
                dragging = false;
                downRawX = event.getRawX();
                downRawY = event.getRawY();
                v.getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE: {
                float dx = event.getRawX() - downRawX;
                float dy = event.getRawY() - downRawY;
                if (!dragging && Math.hypot(dx, dy) > touchSlop) {
                    dragging = true;
                }
                if (dragging) {
                    card.setX(originX + dx);
                    card.setY(originY + dy);
                    card.setRotation(parent.getRotationDegrees() * 2f * dx / width());
                    parent.onCardScroll(progress());
                }
                return true;
            }
            case MotionEvent.ACTION_UP:
                if (!dragging) {
                    busy = false;
                    parent.onCardClicked(dataObject);
                } else {
                    release();
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    springBack();
                } else {
                    busy = false;
                }
                return true;
        }
        return false;
    }

    public void selectLeft() {
        if (!busy) {
            busy = true;
            flyOut(true);
        }
    }

    public void selectRight() {
        if (!busy) {
            busy = true;
            flyOut(false);
        }
    }

    private float width() {
        return parent.getWidth() > 0 ? parent.getWidth() : Math.max(card.getWidth(), 1);
    }

    private float progress() {
        float p = (card.getX() - originX) / width();
        return Math.max(-1f, Math.min(1f, p));
    }

    private void release() {
        float moved = card.getX() - originX;
        if (moved < -width() / 4f) {
            flyOut(true);
        } else if (moved > width() / 4f) {
            flyOut(false);
        } else {
            springBack();
        }
    }

    private void springBack() {
        card.animate().x(originX).y(originY).rotation(0f).setDuration(ANIMATION_MS)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        busy = false;
                        dragging = false;
                        parent.onCardScroll(0f);
                    }
                }).start();
    }

    private void flyOut(final boolean toLeft) {
        float distance = width() + card.getWidth();
        float targetX = toLeft ? originX - distance : originX + distance;
        parent.onCardScroll(toLeft ? -1f : 1f);
        card.animate().x(targetX)
                .rotation(toLeft ? -parent.getRotationDegrees() : parent.getRotationDegrees())
                .setDuration(ANIMATION_MS)
                .setListener(new AnimatorListenerAdapter() {
                    private boolean done;

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        if (done) {
                            return;
                        }
                        done = true;
                        busy = false;
                        card.setOnTouchListener(null);
                        parent.onCardExited(toLeft, dataObject);
                    }
                }).start();
    }
}
