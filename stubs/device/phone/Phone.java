// Stand-in for the phone (a device; see README: stubs/): a peer node of the in-process data layer
// that plays the phone-side companion of the music player from a small library file
// (library.txt beside it says the format). It answers each request path with the data item that
// the watch's DataLayerListenerService reads, echoing the request id as "_id", applies the control
// commands to its own state, and pushes what changed under the ids that the watch's pages register.
package phone;

import com.google.android.gms.wearable.DataEvent;
import com.google.android.gms.wearable.DataEventBuffer;
import com.google.android.gms.wearable.DataLayer;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.DataMapItem;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.PutDataMapRequest;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

/**
 * Parses the library line by line, so a track must follow its album (find throws otherwise) and a
 * folder or playlist keeps only the tracks already read. Artists are then derived, one per
 * distinct album info, numbered from 1. Play starts paused at the first album's first track.
 * DataLayer.Peer posts requests and search items to the peer's own handler thread. Every command
 * that moves to another track goes through play(), which pushes the current track and the state. A
 * search tries each phrase against album names, then track titles, then artist names, and puts a
 * message item when none matches.
 */
public class Phone extends DataLayer.Peer {
    static final String DATA = "/nefa/poweramp/data/";
    // the watch's fixed listener ids
    static final long CURRENT = 100, FILE = 101, VOLUME = 102, STATE = 103, MODE = 104, NOTIFICATION = 105, EQ = 107;

    /** An album, artist, folder or playlist: a named list of tracks; for an album, its artist. */
    static class Group {
        final long id;
        final String name, info;
        byte[] art;
        final List<Track> tracks = new ArrayList<>();

        Group(long id, String name, String info) {
            this.id = id;
            this.name = name;
            this.info = info;
        }
    }

    static class Track {
        final long id;
        final Group album;
        final String title;
        final int seconds;

        Track(long id, Group album, String title, int seconds) {
            this.id = id;
            this.album = album;
            this.title = title;
            this.seconds = seconds;
        }
    }

    final List<Group> albums = new ArrayList<>(), artists = new ArrayList<>(), folders = new ArrayList<>(),
            playlists = new ArrayList<>(), presets = new ArrayList<>();
    final List<Track> tracks = new ArrayList<>();

    /** What plays: track index in a group of one of the lists above. */
    List<Group> playingFrom;
    Group playing, preset;
    int index;
    /** 1 playing, 2 paused, 3 stopped at the end of the list. */
    public volatile int state = 2;
    public volatile int repeat, shuffle, volume, maxVolume;

    public Phone(File library) throws IOException {
        super("phone");
        Path path = library.toPath();
        for (String line : Files.readAllLines(path)) {
            if (line.isEmpty() || line.startsWith("#")) continue;
            String[] f = line.split("\\|");
            if (f[0].equals("album")) {
                Group album = new Group(Long.parseLong(f[1]), f[2], f[3]);
                if (f.length > 4) album.art = Files.readAllBytes(path.resolveSibling(f[4]));
                albums.add(album);
            } else if (f[0].equals("track")) {
                Group album = find(albums, Long.parseLong(f[2]));
                Track track = new Track(Long.parseLong(f[1]), album, f[3], Integer.parseInt(f[4]));
                album.tracks.add(track);
                tracks.add(track);
            } else if (f[0].equals("folder") || f[0].equals("playlist")) {
                Group group = new Group(Long.parseLong(f[1]), f[2], null);
                for (String id : f[3].split(","))
                    for (Track t : tracks) if (t.id == Long.parseLong(id)) group.tracks.add(t);
                (f[0].equals("folder") ? folders : playlists).add(group);
            } else if (f[0].equals("preset")) {
                presets.add(new Group(Long.parseLong(f[1]), f[2], f[3]));
            } else if (f[0].equals("volume")) {
                volume = Integer.parseInt(f[1]);
                maxVolume = Integer.parseInt(f[2]);
            }
        }
        for (Group album : albums) {
            Group artist = null;
            for (Group a : artists) if (a.name.equals(album.info)) artist = a;
            if (artist == null) artists.add(artist = new Group(artists.size() + 1, album.info, null));
            artist.tracks.addAll(album.tracks);
        }
        playingFrom = albums;
        playing = albums.get(0);
        preset = presets.isEmpty() ? null : presets.get(0);
    }

    static Group find(List<Group> groups, long id) {
        for (Group g : groups) if (g.id == id) return g;
        throw new IllegalArgumentException("no id " + id);
    }

    Track current() {
        return playing.tracks.get(index);
    }

    /** A request: 8-byte id, then for control and volume a command and its arguments. */
    @Override
    protected void onMessageReceived(MessageEvent event) {
        ByteBuffer in = ByteBuffer.wrap(event.getData());
        long id = in.getLong();
        String what = event.getPath().substring(DATA.length());
        if (what.equals("list")) putGroups(what, id, albums);
        else if (what.equals("artist")) putGroups(what, id, artists);
        else if (what.equals("folder")) putGroups(what, id, folders);
        else if (what.equals("playlist")) putGroups(what, id, playlists);
        else if (what.equals("preset")) putGroups(what, id, presets);
        else if (what.equals("file")) putFile(id);
        else if (what.equals("current")) putCurrent(id);
        else if (what.equals("state")) putState(id);
        else if (what.equals("mode")) putMode(id);
        else if (what.equals("eq")) putEq(id);
        else if (what.equals("volume")) {
            if (in.getInt() == 1) {
                volume = Math.max(0, Math.min(maxVolume, in.getInt()));
                putVolume(VOLUME);
            }
            putVolume(id);
        } else if (what.equals("control")) control(in.getInt(), in);
    }

    void control(int command, ByteBuffer in) {
        if (command == 0 || command == 1) {
            state = (command == 0 && state != 1) ? 1 : 2;
            putState(STATE, NOTIFICATION);
        } else if (command == 2) {
            play(playingFrom, playing, Math.max(0, index - 1));
        } else if (command == 3) {
            if (index + 1 < playing.tracks.size()) play(playingFrom, playing, index + 1);
            else if (repeat == 2) control(5, in);
            else if (repeat != 0) play(playingFrom, playing, 0);
            else {
                state = 3;
                putState(STATE, NOTIFICATION);
            }
        } else if (command == 4 || command == 5) {
            int n = playingFrom.size();
            play(playingFrom, playingFrom.get((playingFrom.indexOf(playing) + (command == 5 ? 1 : n - 1)) % n), 0);
        } else if (command >= 6 && command <= 9) {
            repeat = command - 6;
            putMode(MODE);
        } else if (command >= 10 && command <= 14) {
            shuffle = command - 10;
            putMode(MODE);
        } else if (command == 100) {
            play(albums, find(albums, in.getLong()), 0);
        } else if (command == 101) {
            long file = in.getLong();
            Group album = find(albums, in.getLong());
            for (int i = 0; i < album.tracks.size(); i++)
                if (album.tracks.get(i).id == file) play(albums, album, i);
        } else if (command == 102) {
            preset = find(presets, in.getLong());
            putEq(EQ);
        } else if (command == 103) {
            play(playlists, find(playlists, in.getLong()), 0);
        } else if (command == 104) {
            play(artists, find(artists, in.getLong()), 0);
        } else if (command == 105) {
            play(folders, find(folders, in.getLong()), 0);
        }
    }

    void play(List<Group> from, Group group, int i) {
        playingFrom = from;
        playing = group;
        index = i;
        state = 1;
        putCurrent(CURRENT, FILE, NOTIFICATION);
        putState(STATE, NOTIFICATION);
    }

    /** The voice search: the first album, track or artist that one of the phrases names plays. */
    @Override
    protected void onDataChanged(DataEventBuffer dataEvents) {
        for (DataEvent event : dataEvents) {
            if (!(DATA + "search").equals(event.getDataItem().getUri().getPath())) continue;
            DataMap map = DataMapItem.fromDataItem(event.getDataItem()).getDataMap();
            List<String> phrases = new ArrayList<>();
            for (int i = 0; i < map.getInt("num"); i++) phrases.add(map.getString("search" + i));
            search(phrases);
        }
    }

    void search(List<String> phrases) {
        for (String phrase : phrases) {
            String p = phrase.toLowerCase();
            for (Group album : albums)
                if (album.name.toLowerCase().contains(p)) {
                    play(albums, album, 0);
                    return;
                }
            for (Group album : albums)
                for (int i = 0; i < album.tracks.size(); i++)
                    if (album.tracks.get(i).title.toLowerCase().contains(p)) {
                        play(albums, album, i);
                        return;
                    }
            for (Group artist : artists)
                if (artist.name.toLowerCase().contains(p)) {
                    play(artists, artist, 0);
                    return;
                }
        }
        PutDataMapRequest r = PutDataMapRequest.create(DATA + "message");
        r.getDataMap().putString("message", "Nothing matched: " + String.join(", ", phrases));
        putDataItem(r.asPutDataRequest());
    }

    /** An item for the watch: "_id" is what it answers, "eid0".. the further ids it answers too. */
    PutDataMapRequest item(String name, long id, long... extra) {
        PutDataMapRequest r = PutDataMapRequest.create(DATA + name);
        r.getDataMap().putLong("_id", id);
        r.getDataMap().putInt("extraid", extra.length);
        for (int i = 0; i < extra.length; i++) r.getDataMap().putLong("eid" + i, extra[i]);
        return r;
    }

    void putGroups(String name, long id, List<Group> groups) {
        PutDataMapRequest r = item(name, id);
        DataMap m = r.getDataMap();
        m.putInt("num", groups.size());
        for (int i = 0; i < groups.size(); i++) {
            m.putLong("id" + i, groups.get(i).id);
            m.putString("name" + i, groups.get(i).name);
            if (groups == presets) m.putString("data" + i, groups.get(i).info);
        }
        putDataItem(r.asPutDataRequest());
    }

    /** The tracks of the album that the current track is on. */
    void putFile(long id) {
        Group album = current().album;
        PutDataMapRequest r = item("file", id);
        DataMap m = r.getDataMap();
        m.putString("album", album.name);
        m.putLong("albumid", album.id);
        m.putInt("num", album.tracks.size());
        for (int i = 0; i < album.tracks.size(); i++) {
            m.putLong("id" + i, album.tracks.get(i).id);
            m.putString("title" + i, album.tracks.get(i).title);
            m.putString("artist" + i, album.info);
        }
        putDataItem(r.asPutDataRequest());
    }

    void putCurrent(long id, long... extra) {
        Track t = current();
        PutDataMapRequest r = item("current", id, extra);
        DataMap m = r.getDataMap();
        m.putString("title", t.title);
        m.putString("album", t.album.name);
        m.putString("artist", t.album.info);
        m.putInt("duration", t.seconds);
        if (t.album.art != null) m.putByteArray("image", t.album.art);
        putDataItem(r.asPutDataRequest());
    }

    void putState(long id, long... extra) {
        PutDataMapRequest r = item("state", id, extra);
        r.getDataMap().putInt("state", state);
        putDataItem(r.asPutDataRequest());
    }

    void putMode(long id) {
        PutDataMapRequest r = item("mode", id);
        r.getDataMap().putInt("repeat", repeat);
        r.getDataMap().putInt("shuffle", shuffle);
        putDataItem(r.asPutDataRequest());
    }

    void putEq(long id) {
        PutDataMapRequest r = item("eq", id);
        r.getDataMap().putString("eq", preset != null ? preset.name : "");
        putDataItem(r.asPutDataRequest());
    }

    void putVolume(long id) {
        PutDataMapRequest r = item("volume", id);
        r.getDataMap().putInt("current", volume);
        r.getDataMap().putInt("max", maxVolume);
        putDataItem(r.asPutDataRequest());
    }
}
