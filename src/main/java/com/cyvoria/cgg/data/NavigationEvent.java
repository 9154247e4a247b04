package com.cyvoria.cgg.data;

/**
 * EventBus event asking NavigationActivity to act. type is one of "toggleMenu" (open the drawer),
 * "switchPunchList" and "switchEmployerList" (show that screen).
 */
public class NavigationEvent {

    private final String type;

    public NavigationEvent(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
