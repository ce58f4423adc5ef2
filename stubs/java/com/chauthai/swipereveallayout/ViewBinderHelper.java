/*
 * Stand-in for com.chauthai.swipereveallayout:swipe-reveal-layout, which no registry here serves.
 * Keeps each row's open state under its id, so a recycled layout shows the state of the row bound
 * to it, and with setOpenOnlyOne closes the other rows when one opens.
 */
package com.chauthai.swipereveallayout;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class ViewBinderHelper {

    private final Map<String, SwipeRevealLayout> layouts = new HashMap<>();
    private final Set<String> openIds = new HashSet<>();
    private boolean openOnlyOne;

    public void setOpenOnlyOne(boolean openOnlyOne) {
        this.openOnlyOne = openOnlyOne;
    }

    public void bind(final SwipeRevealLayout layout, final String id) {
        layout.stateListener = null;
        layouts.values().remove(layout);
        layouts.put(id, layout);
        if (openIds.contains(id)) {
            layout.open(false);
        } else {
            layout.close(false);
        }
        layout.stateListener = new SwipeRevealLayout.StateListener() {
            @Override
            public void onStateChanged(SwipeRevealLayout changed, boolean opened) {
                if (!opened) {
                    openIds.remove(id);
                    return;
                }
                openIds.add(id);
                if (openOnlyOne) {
                    for (SwipeRevealLayout other : layouts.values()) {
                        if (other != changed && other.isOpened()) {
                            other.close(true);
                        }
                    }
                }
            }
        };
    }
}
