// A small working replacement of the swipe-menu list library's SwipeMenuListView:
// a ListView whose rows reveal a menu of buttons after a horizontal swipe.
package com.baoyz.swipemenulistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.WrapperListAdapter;

/**
 * Each adapter row is wrapped in a horizontal container holding the row and its menu buttons
 * (hidden until opened). At most one row's menu is open at a time. A swipe in the configured
 * direction opens the swiped row's menu, a swipe the other way closes it. Tapping a menu
 * button calls the listener and then closes the menu unless the listener returns true.
 * Menu buttons are plain clickable views tagged {@code MENU_ITEM_TAG_PREFIX + index}.
 */
public class SwipeMenuListView extends ListView {

    /** Swipe to the left opens a menu on the right side of the row. */
    public static final int DIRECTION_LEFT = 1;
    /** Swipe to the right opens a menu on the left side of the row. */
    public static final int DIRECTION_RIGHT = -1;

    /** Tag of menu button i in an open row is MENU_ITEM_TAG_PREFIX + i. */
    public static final String MENU_ITEM_TAG_PREFIX = "swipe_menu_item_";

    public interface OnMenuItemClickListener {
        /** Return true to keep the menu open after the click. */
        boolean onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    private SwipeMenuCreator menuCreator;
    private OnMenuItemClickListener menuItemClickListener;
    private int direction = DIRECTION_LEFT;
    private int openPosition = INVALID_POSITION;

    private final int touchSlop;
    private float downX, downY;
    private int downPosition = INVALID_POSITION;
    private boolean swiping;

    public SwipeMenuListView(Context context) {
        this(context, null);
    }

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setMenuCreator(SwipeMenuCreator creator) {
        this.menuCreator = creator;
        invalidateViews();
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        this.menuItemClickListener = listener;
    }

    public void setSwipeDirection(int direction) {
        this.direction = direction;
        invalidateViews();
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        openPosition = INVALID_POSITION;
        super.setAdapter(adapter == null ? null : new MenuAdapter(adapter));
    }

    /** Opens the menu of the row at this position (closing any other); no animation. */
    public void smoothOpenMenu(int position) {
        openPosition = position;
        refreshOpenRows();
    }

    /** Closes the open menu, if any. */
    public void smoothCloseMenu() {
        openPosition = INVALID_POSITION;
        refreshOpenRows();
    }

    private void refreshOpenRows() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof MenuRow) {
                MenuRow row = (MenuRow) child;
                row.setOpen(row.position == openPosition);
            }
        }
    }

    private void onMenuButtonClick(int position, SwipeMenu menu, int index) {
        boolean keepOpen = menuItemClickListener != null
                && menuItemClickListener.onMenuItemClick(position, menu, index);
        if (!keepOpen) {
            smoothCloseMenu();
        }
    }

    // ---- swipe detection ----

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return trackSwipe(ev) || super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return trackSwipe(ev) || super.onTouchEvent(ev);
    }

    /** Returns true while the gesture is consumed as a swipe. */
    private boolean trackSwipe(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                downPosition = pointToPosition((int) downX, (int) downY);
                swiping = false;
                return false;
            case MotionEvent.ACTION_MOVE:
                if (!swiping && isHorizontalSwipe(ev)) {
                    swiping = true;
                    onSwipe(ev);
                }
                return swiping;
            case MotionEvent.ACTION_UP:
                if (!swiping && isHorizontalSwipe(ev)) {
                    onSwipe(ev);
                    return true;
                }
                // fall through
            case MotionEvent.ACTION_CANCEL:
                boolean wasSwiping = swiping;
                swiping = false;
                return wasSwiping;
            default:
                return swiping;
        }
    }

    private boolean isHorizontalSwipe(MotionEvent ev) {
        float dx = Math.abs(ev.getX() - downX);
        float dy = Math.abs(ev.getY() - downY);
        return dx > touchSlop && dx > dy;
    }

    private void onSwipe(MotionEvent ev) {
        // Stop the list from treating this gesture as a row click.
        MotionEvent cancel = MotionEvent.obtain(ev);
        cancel.setAction(MotionEvent.ACTION_CANCEL);
        super.onTouchEvent(cancel);
        cancel.recycle();

        float dx = ev.getX() - downX;
        boolean towardsMenu = direction == DIRECTION_LEFT ? dx < 0 : dx > 0;
        if (towardsMenu && downPosition != INVALID_POSITION) {
            smoothOpenMenu(downPosition);
        } else {
            smoothCloseMenu();
        }
    }

    // ---- row wrapping ----

    /** A row: the adapter's view plus its menu buttons (shown only when open). */
    private class MenuRow extends LinearLayout {
        int position;
        SwipeMenu menu;
        final LinearLayout menuLayout;

        MenuRow(Context context) {
            super(context);
            setOrientation(HORIZONTAL);
            menuLayout = new LinearLayout(context);
            menuLayout.setOrientation(HORIZONTAL);
        }

        View content() {
            for (int i = 0; i < getChildCount(); i++) {
                if (getChildAt(i) != menuLayout) {
                    return getChildAt(i);
                }
            }
            return null;
        }

        void bind(final int position, View content) {
            this.position = position;
            this.menu = new SwipeMenu();
            if (menuCreator != null) {
                menuCreator.create(menu);
            }
            menuLayout.removeAllViews();
            for (int i = 0; i < menu.getMenuItems().size(); i++) {
                menuLayout.addView(createButton(menu.getMenuItems().get(i), i));
            }

            removeAllViews();
            if (content.getParent() instanceof ViewGroup) {
                ((ViewGroup) content.getParent()).removeView(content);
            }
            ViewGroup.LayoutParams lp = content.getLayoutParams();
            int height = lp != null && lp.height >= 0 ? lp.height : LayoutParams.WRAP_CONTENT;
            LayoutParams contentParams = new LayoutParams(0, height, 1f);
            LayoutParams menuParams =
                    new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
            if (direction == DIRECTION_RIGHT) {
                addView(menuLayout, menuParams);
                addView(content, contentParams);
            } else {
                addView(content, contentParams);
                addView(menuLayout, menuParams);
            }
            setOpen(position == openPosition);
        }

        private View createButton(SwipeMenuItem item, final int index) {
            ImageView button = new ImageView(getContext());
            button.setScaleType(ImageView.ScaleType.CENTER);
            if (item.getIcon() != 0) {
                button.setImageResource(item.getIcon());
            }
            button.setBackground(item.getBackground());
            button.setTag(MENU_ITEM_TAG_PREFIX + index);
            button.setClickable(true);
            button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    onMenuButtonClick(position, menu, index);
                }
            });
            int width = item.getWidth() > 0 ? item.getWidth() : LayoutParams.WRAP_CONTENT;
            button.setLayoutParams(new LayoutParams(width, LayoutParams.MATCH_PARENT));
            return button;
        }

        void setOpen(boolean open) {
            menuLayout.setVisibility(open ? VISIBLE : GONE);
        }
    }

    /** Delegates everything to the app's adapter, wrapping each row view in a MenuRow. */
    private class MenuAdapter implements WrapperListAdapter {
        private final ListAdapter inner;

        MenuAdapter(ListAdapter inner) {
            this.inner = inner;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            MenuRow row = convertView instanceof MenuRow
                    ? (MenuRow) convertView : new MenuRow(getContext());
            row.bind(position, inner.getView(position, row.content(), parent));
            return row;
        }

        @Override public ListAdapter getWrappedAdapter() { return inner; }
        @Override public int getCount() { return inner.getCount(); }
        @Override public Object getItem(int position) { return inner.getItem(position); }
        @Override public long getItemId(int position) { return inner.getItemId(position); }
        @Override public boolean hasStableIds() { return inner.hasStableIds(); }
        @Override public int getItemViewType(int position) { return inner.getItemViewType(position); }
        @Override public int getViewTypeCount() { return inner.getViewTypeCount(); }
        @Override public boolean isEmpty() { return inner.isEmpty(); }
        @Override public boolean areAllItemsEnabled() { return inner.areAllItemsEnabled(); }
        @Override public boolean isEnabled(int position) { return inner.isEnabled(position); }
        @Override public void registerDataSetObserver(DataSetObserver o) { inner.registerDataSetObserver(o); }
        @Override public void unregisterDataSetObserver(DataSetObserver o) { inner.unregisterDataSetObserver(o); }
    }
}
