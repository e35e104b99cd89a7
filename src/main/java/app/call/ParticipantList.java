/*
 * Keeps the remote participants of one call by id, a separate local participant, and the floor,
 * which is the ordered list of remote participants with floorParticipant as its first entry.
 * setParticipants replaces the roster by marking each listed participant as pending and removing
 * any entry left unmarked. setFloor reorders the floor from a list of ids, and updateParticipant
 * changes one participant's flags. All three methods synchronize on the list and post bus events.
 * The roster and participant updates also switch the call's video session on or off to match
 * whether any remote participant is sending video.
 */
package app.call;

import android.util.Log;
import android.util.SparseArray;

import java.util.Locale;

import net.midanex.sdk.Call;
import net.midanex.sdk.Participant;
import net.midanex.sdk.Rtcc;
import net.midanex.sdk.event.call.FloorEvent;
import net.midanex.sdk.event.call.ParticipantEvent;
import net.midanex.sdk.event.call.ParticipantsEvent;

import app.call.util.Logger;

public class ParticipantList {

    public static final Logger logger = Logger.create(20);

    public final Rtcc rtcc;
    public final Call call;
    public final Recorder recorder;
    public final ParticipantTracker tracker = new ParticipantTracker();
    /**
     * Remote participants keyed by id; setParticipants keeps the local participant out of this
     * map.
     */
    public final SparseArray<Participant> participantsById = new SparseArray<Participant>();

    // first participant of the current floor, null when the floor is empty
    public Participant floorParticipant;

    // important: does not contain myself.
    public Participant[] floorParticipants = new Participant[0];
    public Participant localParticipant;

    /**
     * Builds the local participant here, with admin rights only when the call is a conference
     * host.
     */
    public ParticipantList(Rtcc rtcc, Call call, Owner owner) {

        this.rtcc = rtcc;
        this.call = call;
        this.recorder = new Recorder(rtcc, call, Recorder.Owner.DEFAULT);

        boolean isAdmin = false;
        if (call.type == Call.CallType.CONFERENCE_HOST) {
            isAdmin = true;
        }

        Participant participant = new Participant();
        participant.rtcc = rtcc;
        participant.call = call;
        participant.isMyself = true;
        participant.isAdmin = isAdmin;

        this.localParticipant = participant;
    }

    /**
     * ids must list every remote participant plus the local one, e.g. with 3 remote participants
     * known the array must hold 4 ids; any other length is rejected and nothing changes.
     */
    @SuppressWarnings("UnusedDeclaration")
    public synchronized void setFloor(int[] ids) {

        if (ids == null || ids.length == 0) {
            if (logger.errorEnabled) {
                Log.e(logger.tag, "Floor invalid");
            }
            return;
        }

        if (participantsById.size() + 1 != ids.length) {
            logger.error(String.format(Locale.US, "Floor length {%d} mismatch with number of participants in conference {%d}", ids.length, participantsById.size() + 1));
            return;
        }

        // the floor holds every participant except myself
        final Participant[] floor = new Participant[ids.length - 1];

        // process the list of ids
        int index = 0;
        int localParticipantId = this.localParticipant.id;
        for (int id : ids) {
            if (id == localParticipantId) {
                continue; // exclude myself
            }
            Participant participant = participantsById.get(id);
            // An unknown id returns before the fields are assigned, so the previous floor stays in
            // place.
            if (participant == null) {
                logger.error("Floor contains an unknown participant id:" + id);
                return;
            }
            floor[index++] = participant;
        }

        this.floorParticipants = floor;
        // The floor follows the order of ids: for ids [local, 9, 4] the floor is [9, 4] and 9
        // becomes floorParticipant.
        this.floorParticipant = (floor.length == 0) ? null : floor[0];

        this.rtcc.bus.post(new FloorEvent(
                this.call,
                floor // with excluded myself
        ));
    }

    /**
     * The local participant is matched by id before the map is searched. Unknown ids, and updates
     * that report no change, return without posting an event.
     */
    @SuppressWarnings("UnusedDeclaration")
    public synchronized void updateParticipant(int id, boolean isDeafened, boolean isMuted, boolean isAdmin, boolean isSendingVideo, boolean isTalking, boolean isLocked) {

        Participant participant = (localParticipant.id == id) ? localParticipant : participantsById.get(id);
        if (participant == null) {
            return;
        }
        if (!participant.update(participant.displayName, isDeafened, isMuted, isAdmin, isSendingVideo, isTalking, isLocked)) {
            return;
        }

        boolean medias_ok_to_send = localParticipant.isMuted;
        boolean medias_ok_to_recv = localParticipant.isDeafened;
        boolean sending_any_video = false;

        for (int k = 0; k < participantsById.size(); k++) {
            Participant p = participantsById.valueAt(k);

            medias_ok_to_send = medias_ok_to_send && p.isMuted;
            medias_ok_to_recv = medias_ok_to_recv && p.isDeafened;

            // Only remote participants are counted here, and a single sender among them is enough
            // to make the result true.
            sending_any_video |= p.isSendingVideo();
        }

        rtcc.bus.post(new ParticipantEvent(call, participant));

        // The session is touched only when its state differs, e.g. an enabled session with nobody
        // sending is switched off.
        if (call.videoSession.isEnabled() != sending_any_video) {
            call.videoSession.setEnabled(sending_any_video);
        }
    }

    /**
     * id names the local participant and is adopted only while the local id is still -1, even when
     * the list that follows is empty.
     */
    @SuppressWarnings("UnusedDeclaration")
    public synchronized void setParticipants(int id, Participant[] participants) {

        if (localParticipant.id == -1) {
            localParticipant.id = id;
        }

        if (participants == null || participants.length == 0) {
            return;
        }

        // Sized for every entry except the local one, so participants is expected to contain the
        // local participant exactly once.
        final Participant[] floor = new Participant[participants.length - 1];
        int index = 0;

        boolean medias_ok_to_send = true;
        boolean medias_ok_to_recv = true;
        boolean sending_any_video = false;

        for (Participant incomingParticipant : participants) {

            Participant existingParticipant = participantsById.get(incomingParticipant.id);
            if (existingParticipant == null) {

                // The local participant stays out of the map and the floor; only its fields are
                // refreshed from the incoming entry.
                if (incomingParticipant.id == localParticipant.id) {

                    // but we must add our incoming parameters
                    localParticipant.copyFrom(incomingParticipant);

                    // mark as pending
                    localParticipant.isPending = true;

                    // update status
                    medias_ok_to_send = medias_ok_to_send && localParticipant.isMuted;
                    medias_ok_to_recv = medias_ok_to_recv && localParticipant.isDeafened;
                }
                else {
                    // register the participant
                    incomingParticipant.rtcc = rtcc;
                    incomingParticipant.call = call;
                    incomingParticipant.isPending = true;
                    participantsById.append(incomingParticipant.id, incomingParticipant);

                    // append the incoming participant to floor
                    floor[index++] = incomingParticipant;

                    // update status
                    medias_ok_to_send = medias_ok_to_send && incomingParticipant.isMuted;
                    medias_ok_to_recv = medias_ok_to_recv && incomingParticipant.isDeafened;

                    sending_any_video |= incomingParticipant.isSendingVideo();
                }
            }
            else {

                // append the existing participant to floor
                floor[index++] = existingParticipant;

                // update if it has changed
                synchronized (existingParticipant) {
                    // Existing objects are updated in place under their own lock, so references
                    // held elsewhere keep pointing at the same participant.
                    existingParticipant.update(
                            incomingParticipant.displayName,
                            incomingParticipant.isDeafened,
                            incomingParticipant.isMuted,
                            incomingParticipant.isAdmin,
                            incomingParticipant.sendingVideo.get(),
                            incomingParticipant.isTalking.get(),
                            incomingParticipant.isLocked
                    );
                }

                // mark as pending
                existingParticipant.isPending = true;

                // update status
                medias_ok_to_send = medias_ok_to_send && existingParticipant.isMuted;
                medias_ok_to_recv = medias_ok_to_recv && existingParticipant.isDeafened;

                sending_any_video |= existingParticipant.isSendingVideo();
            }
        }

        // Any registered entry not marked pending above has left the roster: with 5 and 7
        // registered and 7 and 9 incoming, 9 is added, 7 is updated, and 5 is torn down with its
        // cached video frames removed.
        for (int k = 0; k < participantsById.size(); ) {

            Participant participant = participantsById.valueAt(k);
            if (!participant.isPending) {
                // not in the incoming list any more: remove it
                logger.debug("Removing participant id:%d uid:%s", participant.id, participant.uid);
                participant.teardown();
                participantsById.remove(participant.id);
                call.frameFetcher.videoFrames.remove(participant.id);
                // k is not advanced because the removal shifts the next entry down into slot k.
                continue;
            }

            // Clearing the mark readies each kept entry for the next roster update.
            participant.isPending = false;
            k += 1;
        }

        // The floor keeps the incoming order, so floorParticipant is the first remote entry
        // listed.
        this.floorParticipants = floor;
        this.floorParticipant = floor.length == 0 ? null : floor[0];

        this.rtcc.bus.post(new ParticipantsEvent(
                this.call,
                floor // with excluded myself
        ));

        if (call.videoSession.isEnabled() != sending_any_video) {
            call.videoSession.setEnabled(sending_any_video);
        }
    }

    public interface Owner {

        Owner DEFAULT = new Owner() {
        };
    }
}
