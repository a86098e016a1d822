/*
 * A TimerTask that passes each tick to IMYMEDIA.TimerHandler with its ID until stopping is called;
 * one lock keeps the stop flag and the handler call from overlapping.
 */
package cn.ALLERO;

import java.util.TimerTask;
import java.util.concurrent.locks.ReentrantLock;

public class IMYMEDIA_TIMER extends TimerTask {
    public int m_nTimerID;
    public boolean m_bstoped;
    public boolean m_bWait;
    
    private ReentrantLock lock = new ReentrantLock();
    
    public void SetTimerID(int Timerid) {
        m_nTimerID = Timerid;
        m_bWait = false;
        m_bstoped = false;
    }
    
    public boolean stopping() {
        lock.lock();
        m_bstoped = true;
        // From another thread run has already reset m_bWait, so this is true only when the handler
        // calls stopping itself, re-entering the lock.
        boolean ret = m_bWait;
        lock.unlock();
        return ret;
    }

    public void run() {
        lock.lock();
        m_bWait = true;
        if (m_bstoped == false) {
            IMYMEDIA.TimerHandler(m_nTimerID);
        }
        m_bWait = false;
        lock.unlock();
    }
}
