/*
 * Uploads a comment off the calling thread: run sends the listener activity's ids, rating and
 * comment through ConnectServer and posts the returned code to the activity's handler as an empty
 * message.
 */
package unnamed;

import com.quarolia.plugin.ConnectServer;

final class CommentTask extends Thread {
    private CommentConfirmListener owner;
    
    CommentTask(final CommentConfirmListener listener) {
        super();
        owner = listener;
    }
    
    @Override
    public void run() {
        switch (new ConnectServer(owner.activity).sendCommentsInfo(owner.activity.cpId,
                owner.activity.gameId, owner.activity.selectedRating, 
                owner.activity.comment)){
        case 0:
            owner.activity.handler.sendEmptyMessage(0);
            break;
        case 1:
            owner.activity.handler.sendEmptyMessage(1);
            break;
        case 2:
            owner.activity.handler.sendEmptyMessage(2);
            break;
        case 3:
            owner.activity.handler.sendEmptyMessage(3);
            break;
        case 4:
            owner.activity.handler.sendEmptyMessage(4);
            break;
        // Result codes outside 0 to 4 post nothing, so the handler gets no message for them.
        default:
            break;
        }
    }
}
