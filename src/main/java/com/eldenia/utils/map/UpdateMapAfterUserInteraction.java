/*
 * Callbacks for the start of a user map move and the update afterwards.
 */
package com.eldenia.utils.map;

public interface UpdateMapAfterUserInteraction {
    void onStartUserMoveAction();
    void onUpdateMapAfterUserInteraction();
}
