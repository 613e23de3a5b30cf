/*
 * Keeps up to 20 timestamped positions and derives an X/Y velocity per second from the recent
 * ones, limited to about the last 150 ms. The public operations, and the initial pool fill, pass
 * their work as runnables to ThreadUtil.postOnHandler with a main-looper handler. The arrays and
 * indices therefore change only inside those runnables, while getVelocityX and getVelocityY read
 * the last stored results directly. Records move between a fixed pool stack and the ordered points
 * array instead of being allocated on each call.
 */
package util;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

/**
 * Tracks the most recent points passed to track() and calculates velocity from them.
 */
public class SimpleVelocityTracker {
    protected static class TrackedPoint{
        public final PointF point;
        public long time;
        
        public TrackedPoint() {
            point = new PointF();
        }
    }
    
    protected static final int MAX_POINTS = 20;
    protected static final int MAX_INDEX = MAX_POINTS - 1;
    protected static final int MAX_CALC_TIME_DELTA = 150; // only calculate velocity based on the last 150ms
    
    private static final String TAG = "SimpleVelocityTracker";
    
    /**
     * Ordered from oldest at index 0 to newest at pointsCurrentIndex; an index of -1 means empty.
     */
    private TrackedPoint[] points = new TrackedPoint[MAX_POINTS];
    /**
     * A stack of spare records whose top is pointPoolCurrentIdx, filled by populatePool.
     */
    private final TrackedPoint[] pointPool = new TrackedPoint[MAX_POINTS];
    
    private int pointsCurrentIndex = -1;
    private int pointPoolCurrentIdx = -1;
    
    private float velocityX;
    private float velocityY; 
    
    private final Handler mainHandler;
    
    public SimpleVelocityTracker() { 
        mainHandler = new Handler(Looper.getMainLooper());
        populatePool();
    }
    
    protected void populatePool() {
        // Until this runnable runs the pool is empty, so getPointFromPool allocates fresh records
        // instead.
        ThreadUtil.postOnHandler(mainHandler, ()->{
            for(int i = 0; i < pointPool.length; i++) releasePointToPool(new TrackedPoint());
        });
    }
    
    public void track(float x, float y) {
        ThreadUtil.postOnHandler(mainHandler, ()->{
            long currTime = System.currentTimeMillis();

            TrackedPoint trkPointRecord;
            // When all 20 slots are in use, the oldest record is removed and reused, so the newest
            // points are kept.
            if(pointsCurrentIndex == MAX_INDEX) {
                trkPointRecord = removePoint();
            }
            else {
                trkPointRecord = getPointFromPool();
            }

            trkPointRecord.point.x = x;
            trkPointRecord.point.y = y;
            trkPointRecord.time = currTime;

            addPoint(trkPointRecord);
        });
    }
    
    public void calculateVelocity() {
        ThreadUtil.postOnHandler(mainHandler, ()->{
            if(pointsCurrentIndex >= 0) {
                long prevTime = points[pointsCurrentIndex].time; // time of most recent addition
                long timeDelta = 0;

                float prevX = 0, prevY = 0;

                float velX = 0;
                float velY = 0;

                TrackedPoint dbgPoint = null;

                // Walks from newest to oldest; timeDelta ends as the age, relative to the newest,
                // of the oldest point accepted.
                for(int idx = pointsCurrentIndex; idx >= 0; idx--) {
                    dbgPoint = points[idx];

                    // have we gone further back than max milliseconds needed for average?
                    // if so, break out of the calculation loop
                    long nexTimeDelta = prevTime - dbgPoint.time;
                    // The cut-off applies only once a nonzero delta has been recorded. So a point
                    // older than 150 ms is still accepted when it is the first one older than the
                    // newest. With ages 0, 300 and 400, the loop keeps 300 and stops at 400; with
                    // ages 0, 100 and 200 it stops at 200 with timeDelta 100.
                    if(nexTimeDelta > MAX_CALC_TIME_DELTA && timeDelta != 0) break;
                    timeDelta = nexTimeDelta;
                    
                    velX += prevX; 
                    velY += prevY;
                    
                    // pixels since last point
                    prevX = dbgPoint.point.x; prevY = dbgPoint.point.y;
                }

                // A zero delta, from a single point or from points sharing one millisecond, gives
                // zero velocity instead of dividing by zero; the factor 1000 turns milliseconds
                // into seconds.
                if(timeDelta != 0) {
                    // apply time period: pixels / second, starting from first point 
                    velX = ((velX * 1000f) / timeDelta);
                    velY = ((velY * 1000f) / timeDelta);
                    this.velocityX = velX;
                    this.velocityY = velY;
                }
                else {
                    velocityX = velocityY = 0;
                }
            } 
            else {
                velocityX = velocityY = 0;
            }
        });
    }
    
    public void reset() {
        ThreadUtil.postOnHandler(mainHandler, ()->{
            // Every record goes back to the pool, so later track calls reuse them.
            while(pointsCurrentIndex >= 0) {
                releasePointToPool(removePoint());
            }
            velocityX = velocityY = 0;
        });
    }
    
    protected void addPoint(TrackedPoint trkPoint) {
        // Refuses to grow past the last slot; track removes a point first when the array is full.
        if(trkPoint == null || pointsCurrentIndex < -1 || pointsCurrentIndex >= MAX_INDEX) {
            Log.e(TAG, "couldn't add point, invalid index: " + pointsCurrentIndex);
        }
        else {
            points[++pointsCurrentIndex] = trkPoint;
        }
    }
    
    protected TrackedPoint removePoint() {
        TrackedPoint rtnPt = null;
        
        if(pointsCurrentIndex < 0 || pointsCurrentIndex >= MAX_POINTS) {
            Log.e(TAG, "couldn't remove point, invalid index: " + pointsCurrentIndex);
        }
        else {
            rtnPt = points[0];
            // Shifts the remaining entries one slot left. With index 2, entries 1 and 2 move to 0
            // and 1, and slot 2 is cleared.
            System.arraycopy(points, 1, points, 0, pointsCurrentIndex);
            points[pointsCurrentIndex--] = null;
        }
        
        return rtnPt;
    }
    
    protected TrackedPoint getPointFromPool() {
        TrackedPoint trackedPt = null;
        
        if(pointPoolCurrentIdx < 0 || pointPoolCurrentIdx >= MAX_POINTS) {
            Log.e(TAG, "creating new tracked point, pool is drained!");
            trackedPt = new TrackedPoint();
        }
        else {
            trackedPt = pointPool[pointPoolCurrentIdx--];
        }
        
        return trackedPt;
    }
    
    protected void releasePointToPool(TrackedPoint trkPt) {
        // When the pool is already full, the record is simply not kept.
        if(trkPt != null && pointPoolCurrentIdx >= -1 && pointPoolCurrentIdx < MAX_INDEX) {
            pointPool[++pointPoolCurrentIdx] = trkPt;
        }
    }
    
    public float getVelocityX() { return velocityX; }
    
    public float getVelocityY() { return velocityY; }
}
