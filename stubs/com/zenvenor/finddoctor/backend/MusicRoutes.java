/*
 * Part of the backend stand-in: the background-music catalogue (seeded, each track's file stored
 * and served under /upload/), listed by page, name (song or singer) and tag.
 */
package com.zenvenor.finddoctor.backend;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class MusicRoutes {

    private static final String[][] TRACKS = {
            {"晨光", "林小雨", "钢琴", "morning"}, {"微风", "林小雨", "吉他", "breeze"},
            {"静夜", "陈默", "钢琴", "night"}, {"溪流", "陈默", "长笛", "stream"},
            {"月光奏鸣曲", "贝多芬", "钢琴", "moonlight"}, {"四季·春", "维瓦尔第", "小提琴", "spring"},
            {"卡农", "帕赫贝尔", "弦乐", "canon"}, {"小夜曲", "舒伯特", "钢琴", "serenade"},
            {"出发", "阿杰", "流行", "go"}, {"晴天", "小北", "流行", "sunny"},
            {"奔跑", "阿杰", "摇滚", "run"}, {"远方", "小北", "民谣", "far"}};

    private final Backend backend;

    MusicRoutes(Backend backend) {
        this.backend = backend;
        List<Map<String, Object>> tags = backend.where("tags", "usage", "4");
        for (int i = 0; i < TRACKS.length; i++) {
            Map<String, Object> music = new LinkedHashMap<String, Object>();
            music.put("name", TRACKS[i][0]);
            music.put("attributes", TRACKS[i][1]);
            music.put("summary", TRACKS[i][2]);
            music.put("tag", tags.get(i * tags.size() / TRACKS.length).get("id"));
            music.put("filepath", backend.store(TRACKS[i][3] + ".wav", silence(i + 1)));
            backend.insert("music", music);
        }
        backend.route("/attachment/audioList", this::audioList);
    }

    private Object audioList(Request r) {
        String name = r.param("name");
        String tag = r.param("tag");
        List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> music : backend.table("music")) {
            boolean named = name == null || music.get("name").toString().contains(name)
                    || music.get("attributes").toString().contains(name);
            if (named && (tag == null || tag.equals(music.get("tag")))) {
                found.add(music);
            }
        }
        return Backend.page(found, r);
    }

    /** a mono 8 kHz 16-bit WAV file of that many seconds' silence */
    private static byte[] silence(int seconds) {
        int size = seconds * 16000;
        ByteBuffer wav = ByteBuffer.allocate(44 + size).order(ByteOrder.LITTLE_ENDIAN);
        wav.put("RIFF".getBytes()).putInt(36 + size).put("WAVEfmt ".getBytes()).putInt(16)
                .putShort((short) 1).putShort((short) 1).putInt(8000).putInt(16000)
                .putShort((short) 2).putShort((short) 16).put("data".getBytes()).putInt(size);
        return wav.array();
    }
}
