package net.midanex.sdk;

import app.universal.Checks;

import android.util.Log;

import androidx.annotation.Keep;

import app.call.util.IdentifierFormat;

import app.call.util.Logger;

import app.mapping.AudioStateMapper;

/**
 * Client-side handle for a MeetingPoint. Every request goes through controller, so swapping the
 * controller replaces all the native calls.
 */
public class MeetingPoint {
    public static final Logger LOG = Logger.forModule(8);

    public final Rtcc rtcc;
    public final MeetingPointController controller;

    /**
     * The id of the MeetingPoint.
     */
    public String mpid;
    /** This user hosts the meeting point. */
    public boolean hosting;

    public MeetingPointState state = MeetingPointState.CREATING;

    /**
     * The accept policy of the MeetingPoint.
     */
    public AcceptPolicy acceptPolicy = AcceptPolicy.UNKNOWN;


    /**
     * Built from control data, so hosting stays false. data must not be null. Both constructors
     * finish at CREATED, which replaces the CREATING initializer.
     */
    public MeetingPoint(Rtcc rtcc, MeetingPointController controller, DataControl data) {
        this.rtcc = rtcc;
        this.controller = controller;
        this.mpid = data.mpid;

        state = MeetingPointState.CREATED;
        rtcc.meetingPoints.add(this);
    }

    public MeetingPoint(Rtcc rtcc, MeetingPointController controller, String mpid, boolean hosting) {
        this.rtcc = rtcc;
        this.controller = controller;
        this.mpid = mpid;
        this.hosting = hosting;

        state = MeetingPointState.CREATED;
        rtcc.meetingPoints.add(this);
    }

    /**
     * Requests the details of this MeetingPoint.
     * <p/>
     * Precondition: {@link #rtcc} is connected and the MeetingPoint is [CREATING], [HOSTED] or [CREATED].
     */
    public void requestDetails() {
        if (LOG.debugEnabled)
            Log.d(LOG.tag, "details()");
        if (!Checks.checkRtccStatus(LOG, rtcc, Rtcc.Status.CONNECTED)) return;
        if (!Checks.checkMeetingPoint(LOG, this)) return;
        MeetingPointState current = state;
        // Unlike join and accept, this also accepts CREATING, although both constructors already
        // leave state at CREATED.
        if (current != MeetingPointState.CREATING && current != MeetingPointState.HOSTED && current != MeetingPointState.CREATED) {
            LOG.warn("Precondition: MeetingPoint status must be [%s] or [%s] or [%s] but is [%s]",
                    MeetingPointState.CREATING, MeetingPointState.HOSTED, MeetingPointState.CREATED, current);
            return;
        }

        controller.getDetails(mpid);
    }

    public void join() {
        if (LOG.debugEnabled)
            Log.d(LOG.tag, "join()");
        if (!Checks.checkRtccStatus(LOG, rtcc, Rtcc.Status.CONNECTED)) return;
        if (this.hosting) {
            if (LOG.warnEnabled)
                Log.w(LOG.tag, "Precondition: User must be [attendee] of this MeetingPoint");
            return;
        }
        if (!Checks.checkMeetingPointStatus(LOG, this, MeetingPointState.HOSTED, MeetingPointState.CREATED))
            return;

        // On this two-argument path, the DEFAULT controller maps 2 through AudioStateMapper before
        // it reaches native code.
        controller.control(mpid, 2);
    }

    /**
     * Accepts the attendee with the given uid for the MeetingPoint.
     * <p/>
     * Precondition: {@link #rtcc} is connected, the MeetingPoint is [HOSTED] or [CREATED] and the uid is valid.
     */
    public void accept(String uid) {
        if (LOG.debugEnabled) LOG.debug("accept(%s)", uid);

        if (!Checks.checkRtccStatus(LOG, rtcc, Rtcc.Status.CONNECTED)) return;
        if (!Checks.checkMeetingPointStatus(LOG, this, MeetingPointState.HOSTED, MeetingPointState.CREATED))
            return;
        IdentifierFormat format = IdentifierFormat.UID;
        if (!format.matches(uid)) {
            LOG.error("[uid] must be [%s] but is [%s]", format, uid);
            return;
        }

        // The three-argument path passes 2 to native code unmapped, unlike the two-argument path
        // used by join.
        controller.control(mpid, 2, uid);
    }

    /**
     * A null urlData is ignored. Only mpid is kept; the host and attendee URLs are logged through
     * toString but not stored.
     */
    public void applyUrl(DataUrl urlData) {
        if (urlData == null) {
            return;
        }
        LOG.log(urlData.toString());
        this.mpid = urlData.mpid;
    }

    /**
     * An answer of the server: the urls come once the host lets attendees in, so it is hosted; a control is, for the
     * host, an attendee asking to join (the server leaves each one to the host), for an attendee, being let in.
     */
    public void apply(Object answer) {
        if (answer instanceof DataUrl) {
            applyUrl((DataUrl) answer);
            state = MeetingPointState.HOSTED;
        } else if (answer instanceof DataControl) {
            if (hosting) acceptPolicy = AcceptPolicy.DEFAULT;
            else state = MeetingPointState.HOSTED;
        }
    }

    public interface MeetingPointController {
        /**
         * DEFAULT implements only the two-argument control; the other two methods use the
         * interface defaults.
         */
        MeetingPointController DEFAULT = new MeetingPointController() {
            @Override
            public void control(String mpid, int control) {
                Jni.nControlMeetingPoint(mpid, AudioStateMapper.toMeetingPointControl(control), null);
            }
        };

        void control(String mpid, int control);

        default void control(String mpid, int control, String attendee_uid) {
            Jni.nControlMeetingPoint(mpid, control, attendee_uid);
        }

        default void getDetails(String mpid) {
            Jni.nGetMeetingPoint(mpid);
        }
    }

    @Keep
    public final static class DataUrl {
        public final String mpid;
        public final String hostUrl;
        public final String attendeeUrl;

        @Keep
        public DataUrl(String mpid, String hostUrl, String attendeeUrl) {
            this.mpid = mpid;
            this.hostUrl = hostUrl;
            this.attendeeUrl = attendeeUrl;
        }

        @Override
        public String toString() {
            return "DataUrl{" + "mpid='" + mpid + '\'' + ", urlOfHost='" + hostUrl + '\'' + ", attendeeUrl='" + attendeeUrl + '\'' + '}';
        }
    }

    @Keep
    public final static class DataDetails {
        public final String mpid;
        public final MeetingType type;
        public final String title;
        public final String location;
        public final int startTime;
        public final int endTime;

        @Keep
        public DataDetails(String mpid, int type_int, String title, String location, int startTime, int endTime) {
            this.mpid = mpid;
            this.title = title;
            this.location = location;
            this.startTime = startTime;
            this.endTime = endTime;

            // default shares case 0, so any unknown type_int, for example 5 or -1, becomes
            // PERMANENT. MeetingType.UNKNOWN is never produced here.
            switch (type_int) {
                default:
                case 0:
                    this.type = MeetingType.PERMANENT;
                    break;
                case 1:
                    this.type = MeetingType.SCHEDULED;
                    break;
                case 2:
                    this.type = MeetingType.ADHOC;
                    break;
            }
        }

        @Override
        public String toString() {
            return "DataDetails{" + "mpid='" + mpid + '\'' + ", type=" + type + ", title='" + title + '\'' + ", location='" + location + '\'' + ", startTime=" + startTime + ", endTime=" + endTime + '}';
        }
    }

    @Keep
    public final static class DataControl {
        public final String mpid;
        public final String uid;
        public final String displayname;

        @Keep
        public DataControl(String mpid, String uid, String displayname) {
            this.mpid = mpid;
            this.uid = uid;
            this.displayname = displayname;
        }

        @Override
        public String toString() {
            return "DataControl{" + "mpid='" + mpid + '\'' + ", uid='" + uid + '\'' + ", displayname='" + displayname + '\'' + '}';
        }
    }

    public enum AcceptPolicy {
        UNKNOWN, DEFAULT, LOCKED, AUTO_ACCEPT
    }

    public enum MeetingType {
        UNKNOWN, ADHOC, PERMANENT, SCHEDULED
    }

    public enum MeetingPointState {CREATING, CREATED, HOSTED, STOPPED, DELETED}
}
