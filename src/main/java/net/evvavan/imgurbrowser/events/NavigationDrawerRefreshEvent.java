package net.evvavan.imgurbrowser.events;

/**
 * Event to tell the drawer to refresh his subreddit list
 */
public class NavigationDrawerRefreshEvent {
}
