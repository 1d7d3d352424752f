/*
 * Reports the direction a vote ended in, or "" when the vote was taken back.
 */
package net.evvavan.imgurbrowser.misc;

public interface VoteCallback {
    public void vote(String dir);
}
