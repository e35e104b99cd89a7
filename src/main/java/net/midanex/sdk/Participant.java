/*
 * Models one member of a call: identity and flag fields, two atomic flags for video and talking,
 * and a weak link to at most one VideoConsumer that shows its frames. createTemporary, kept from
 * code shrinking by @Keep, builds a detached snapshot that copyFrom or update merges into a live
 * instance. update reports whether anything changed and starts or stops the bound consumer when
 * the video flag flips. Mute, lock and active-speaker actions go out as numeric participant
 * controls through ParticipantController, whose default posts them to the call executor. After
 * teardown, isActive rejects these actions, but the consumer can still be cleared.
 */
package net.midanex.sdk;

import app.universal.Checks;

import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.Keep;

import app.mapping.AudioStateMapper;

import app.call.util.Logger;

import app.call.VideoConsumer;

import java.lang.ref.WeakReference;
import java.util.concurrent.atomic.AtomicBoolean;

public class Participant {
    public static final Logger LOG = Logger.forModule(7);

    /**
     * Stays -1 until set. The local participant's frames are always looked up under -1, whatever
     * this field holds.
     */
    public int id = -1;
    public String uid;
    public String displayName;
    public boolean isMyself;
    public boolean isAdmin;
    public boolean isLocked;
    public boolean isDeafened;
    public boolean isMuted;
    public boolean isPending;

    /**
     * Held weakly so this participant does not keep a consumer alive. It starts as an empty
     * reference rather than null, so get() needs no null check on the reference itself.
     */
    public WeakReference<VideoConsumer> videoConsumer = new WeakReference<>(null);
    /**
     * Atomic so that update can detect a flip with compareAndSet.
     */
    public final AtomicBoolean sendingVideo = new AtomicBoolean(false);
    public final AtomicBoolean isTalking = new AtomicBoolean(false);

    public Rtcc rtcc;
    public Call call;
    /**
     * Final with this initializer, so every instance uses the default controller.
     */
    public final ParticipantController controller = ParticipantController.DEFAULT;

    /**
     * Only teardown sets this, and nothing in this class clears it; isActive reads it.
     */
    public boolean tornDown;

    public interface ParticipantController {
        public ParticipantController DEFAULT = new ParticipantController() {
            // Posts the send to the default call executor's service, so the caller returns before
            // the native control goes out.
            public void sendControl(final int command, final int id) {
                ((Call.CallExecutor.SingleThreadExecutor) Call.CallExecutor.DEFAULT).service.execute(new Runnable() {
                    public void run() {
                        // The command is mapped before it reaches native code; id is the captured
                        // parameter, so a later change to this.id has no effect on a control
                        // already posted.
                        Jni.nSendParticipantControl(AudioStateMapper.toParticipantControl(command), id);
                    }
                });
            }
        };

        public void sendControl(int command, int id);
    }

    public Participant() {
    }

    @Keep
    public static Participant createTemporary(
            int id,
            String uid,
            String displayName,
            boolean isDeafened,
            boolean isMuted,
            boolean isAdmin,
            boolean isSendingVideo,
            boolean isTalking,
            boolean isLocked
    ) {
        // Only the given fields are set. rtcc, call, isMyself and isPending keep their defaults,
        // so the result is a detached snapshot, not a participant linked to a call.
        Participant participant = new Participant();
        participant.id = id;
        participant.uid = uid;
        participant.displayName = displayName;
        participant.isDeafened = isDeafened;
        participant.isMuted = isMuted;

        participant.isAdmin = isAdmin;
        participant.sendingVideo.set(isSendingVideo);
        participant.isTalking.set(isTalking);
        participant.isLocked = isLocked;


        return participant;
    }

    /** Shown as the conference's active speaker; its owner sets it. */
    public boolean activeSpeaker;

    /** Makes this participant the active speaker or not (participant controls 12 and 13). */
    public void setActiveSpeaker(boolean activeSpeaker) {
        if (!isActive()) return;
        // The local flag is set before the control is posted, without waiting for any
        // confirmation.
        this.activeSpeaker = activeSpeaker;
        controller.sendControl(activeSpeaker ? 12 : 13, id);
    }

    public final boolean isActive() {
        if (tornDown) {
            if (LOG.infoEnabled)
                Log.i(LOG.tag, "Participant must not be [teardown]");
            return false;
        }

        return true;
    }

    public boolean update(
            String displayName,
            boolean isDeafened,
            boolean isMuted,
            boolean isAdmin,
            boolean isSendingVideo,
            boolean isTalking,
            boolean isLocked
    ) {
        // Computed before any field is written, so it compares against the old values. For
        // example, if only isTalking goes from false to true, the result is true.
        boolean wasUpdated =
                !TextUtils.equals(this.displayName, displayName) ||
                        this.isDeafened != isDeafened ||
                        this.isMuted != isMuted ||
                        this.isAdmin != isAdmin ||
                        this.sendingVideo.get() != isSendingVideo ||
                        this.isTalking.get() != isTalking ||
                        this.isLocked != isLocked;

        if (!TextUtils.equals(this.displayName, displayName))
            this.displayName = displayName;
        if (this.isDeafened != isDeafened)
            this.isDeafened = isDeafened;
        if (this.isMuted != isMuted)
            this.isMuted = isMuted;
        if (this.isAdmin != isAdmin)
            this.isAdmin = isAdmin;
        // compareAndSet(!new, new) succeeds only when the flag actually flips. A consumer is
        // therefore started or stopped once per change, and repeated identical updates do nothing
        // here.
        if (this.sendingVideo.compareAndSet(!isSendingVideo, isSendingVideo)) {
            VideoConsumer consumer = videoConsumer.get();
            if (consumer != null) {
                if (this.sendingVideo.get()) {
                    consumer.onStart();
                } else {
                    consumer.onStop();

                    // The own participant's frames are stored under id -1
                    int fid = (this == call.participantList.localParticipant) ? -1 : this.id;
                    // Dropping the cached frame on stop keeps setVideoConsumer from handing a
                    // later consumer the last frame of a stream that has ended.
                    call.frameFetcher.videoFrames.remove(fid);
                }
            }
        }
        // Set without a change test, unlike the other fields, because no side effect depends on
        // its change.
        this.isTalking.set(isTalking);
        if (this.isLocked != isLocked)
            this.isLocked = isLocked;

        return wasUpdated;
    }

    public synchronized void copyFrom(final Participant similarParticipant) {
        // uid is copied here because update does not carry it; id, isMyself and the rtcc and call
        // links are left unchanged.
        this.uid = similarParticipant.uid;
        update(
                similarParticipant.displayName,
                similarParticipant.isDeafened,
                similarParticipant.isMuted,
                similarParticipant.isAdmin,
                similarParticipant.sendingVideo.get(),
                similarParticipant.isTalking.get(),
                similarParticipant.isLocked
        );
    }

    public void teardown() {
        LOG.debug("teardown(%d)", this.id);

        // Set first so that isActive rejects later actions. The consumer is then stopped and
        // unbound before the call and rtcc links are dropped.
        tornDown = true;
        clearVideoConsumer();
        call = null;
        rtcc = null;
    }

    public void setMuted(boolean muted) {
        if (LOG.debugEnabled)
            LOG.debug("mute(%b)", muted);

        if (!isActive()) return;
        if (
                !Checks.checkRtccStatus(LOG, rtcc, Rtcc.Status.CONNECTED) ||
                        !Checks.checkCallStatus(LOG,
                                call,
                                Call.CallStatus.ACTIVE
                        )
        ) return;

        // An unchanged state is only logged and the control is still sent, so muting an already
        // muted participant sends 7 again.
        if (this.isMuted == muted) {
            if (muted) {
                if (LOG.infoEnabled)
                    Log.i(LOG.tag, "Participant is already [muted]");
            } else {
                if (LOG.infoEnabled)
                    Log.i(LOG.tag, "Participant is not [muted]");
            }
        }

        if (muted) {
            controller.sendControl(7, this.id);
        } else {
            controller.sendControl(8, this.id);
        }
    }

    public void setLocked(boolean locked) {
        if (LOG.debugEnabled)
            LOG.debug("lock(%b)", locked);

        if (!isActive()) return;
        // || short-circuits, so call.participantList is read only after the status checks have
        // passed.
        if (
                !Checks.checkRtccStatus(LOG, rtcc, Rtcc.Status.CONNECTED) ||
                        !Checks.checkCallStatus(LOG,
                                call,
                                Call.CallStatus.ACTIVE
                        ) || !Checks.checkParticipantList(LOG, call.participantList)
        ) return;

        // As with mute, a lock matching the current state is logged and control 14 or 15 is still
        // sent.
        if (this.isLocked == locked) {
            if (locked) {
                if (LOG.infoEnabled)
                    Log.i(LOG.tag, "Participant is already [locked]");
            } else {
                if (LOG.infoEnabled)
                    Log.i(LOG.tag, "Participant is not [locked]");
            }
        }

        if (locked) {
            controller.sendControl(14, this.id);
        } else {
            controller.sendControl(15, this.id);
        }
    }

    public boolean isSendingVideo() {
        return sendingVideo.get();
    }

    public VideoConsumer getVideoConsumer() {
        return videoConsumer.get();
    }

    public void setVideoConsumer(final VideoConsumer consumer) {
        if (LOG.debugEnabled)
            LOG.debug("videoConsumer(consumer=%s)", String.valueOf(consumer));

        if (!isActive()) return;
        // Checked before the same-consumer test, so for the local participant even a null argument
        // returns here.
        if (isMyself) {
            if (LOG.errorEnabled)
                Log.e(LOG.tag, "[Myself] can't use [VideoConsumer]");
            return;
        }

        // Passing the consumer already held is a no-op, so no stop and start cycle happens.
        if (videoConsumer.get() == consumer) {
            return;
        }

        // The old consumer is stopped and unbound first; with a null argument, that is all this
        // call does.
        clearVideoConsumer();

        if (consumer == null) {
            return;
        }

        // A consumer bound to another participant is first detached through that participant's own
        // clear path, so it does not stay bound to two participants.
        Participant oldParticipant = consumer.participant();
        if (oldParticipant != null) {
            oldParticipant.setVideoConsumer(null);
        }
        consumer.onBind(call, this);

        if (consumer.participant() != this) {
            LOG.alert("The consumer [%s] should save the participant [%s]", consumer, this);
        }

        // If video is already flowing, the new consumer starts at once and gets the last cached
        // frame, if any, instead of waiting for the next one.
        if (sendingVideo.get()) {
            consumer.onStart();

            // The own participant's frames are stored under id -1
            int fid = (this == call.participantList.localParticipant) ? -1 : this.id;
            Frame videoFrame = call.frameFetcher.videoFrames.get(fid);

            if (videoFrame != null) {
                consumer.onFrame(videoFrame);
            }
        }

        // Stored only after onBind and onStart, so getVideoConsumer returns null during those
        // callbacks.
        videoConsumer = new WeakReference<>(consumer);
    }

    /**
     * Has no isActive check, so it also works after teardown.
     */
    public void releaseVideoConsumer() {
        if (LOG.debugEnabled)
            Log.d(LOG.tag, "releaseVideoConsumer()");

        clearVideoConsumer();

    }

    public final void clearVideoConsumer() {
        VideoConsumer consumer = videoConsumer.get();
        if (consumer != null) {
            // onStop runs only if the consumer started, but onUnbind always runs, so a consumer of
            // a participant that never sent video is unbound without a stop.
            if (consumer.isStarted()) {
                consumer.onStop();
            }
            consumer.onUnbind();
            if (consumer.participant() != null) {
                LOG.alert("The consumer [%s] should release its participant to avoid leak", consumer);
            }
            // Clears the existing reference in place, so later get() calls return null until a new
            // consumer is bound.
            videoConsumer.clear();
        }
    }

    @Override
    public String toString() {
        return "Participant{" + ", id=" + id + ", uid='" + uid + '\'' + ", displayName='" + displayName + '\'' + ", isAdmin=" + isAdmin + ", isSendingVideo=" + sendingVideo + ", isTalking=" + isTalking + ", isLocked=" + isLocked + ", isDeafened=" + isDeafened + ", isMuted=" + isMuted + '}';
    }
}
