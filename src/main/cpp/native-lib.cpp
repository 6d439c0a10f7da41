// Native side of MainStage: sample banks, a voice mixer feeding the audio
// device, and the built-in song list.
#include <jni.h>

#include <atomic>
#include <cstdint>
#include <mutex>
#include <sstream>
#include <string>
#include <utility>
#include <vector>

#include "audio_device.h"

namespace {

const int RATE = 11025;        // Hz, mono
const int BLOCK = 256;         // frames per device block (~23 ms)
const int VOICES = 32;
const int FADE = RATE / 200;   // 5 ms fade when a note is stopped
const int BANKS = 9;           // 0..7 instruments, 8 drums
const int DRUM_BANK = 8;

typedef std::vector<int16_t> Clip;

struct Voice {
    const Clip* clip;  // null when free
    int pos;
    int index;         // playAudio index that started it
    int fade;          // frames left in the stop fade, -1 when not fading
};

std::vector<Clip> banks[BANKS];
std::vector<std::vector<int>> songs;
Voice voices[VOICES];
std::mutex mtx;                   // guards banks and voices
std::atomic<int> ready_count(-1); // blocks served, -1 until a stream opens

int32_t read_le32(const uint8_t* p) {
    return (int32_t)(p[0] | p[1] << 8 | p[2] << 16 | (uint32_t)p[3] << 24);
}

}  // namespace

namespace piano {

// Bank format: int32 clip count, then per clip an int32 sample count and that
// many int16 mono samples at 11025 Hz; all little-endian.
bool load_bank(int resource, const uint8_t* data, size_t size) {
    if (resource < 0 || resource >= BANKS || size < 4) return false;
    std::vector<Clip> clips;
    int count = read_le32(data);
    size_t at = 4;
    for (int c = 0; c < count; c++) {
        if (at + 4 > size) return false;
        int n = read_le32(data + at);
        at += 4;
        if (n < 0 || at + (size_t)n * 2 > size) return false;
        Clip clip(n);
        for (int i = 0; i < n; i++, at += 2)
            clip[i] = (int16_t)(data[at] | data[at + 1] << 8);
        clips.push_back(std::move(clip));
    }
    std::lock_guard<std::mutex> lock(mtx);
    for (Voice& v : voices) v.clip = nullptr;  // old clips are about to go
    banks[resource].swap(clips);
    return true;
}

// s.mpp: one song per line, space-separated ints (note, time) pairs.
void load_songs(const std::string& text) {
    std::vector<std::vector<int>> list;
    std::istringstream lines(text);
    std::string line;
    while (std::getline(lines, line)) {
        std::istringstream in(line);
        std::vector<int> song;
        int x;
        while (in >> x) song.push_back(x);
        list.push_back(song);
    }
    songs.swap(list);
}

int song_length(int i) {
    return i >= 0 && i < (int)songs.size() ? (int)songs[i].size() : 0;
}

int song_data(int i, int k) {
    return k >= 0 && k < song_length(i) ? songs[i][k] : 0;
}

// Most stars a perfect play gives: one per 100 steps, plus one at the end if
// over 10 steps remain, or any remain once a star is held; at most 32.
// A step is pairs 1.. grouped by equal time; only steps with a note 0..68 count.
int song_star(int i) {
    int pairs = song_length(i) / 2;
    int steps = 0;
    bool playable = false;
    for (int k = 1; k < pairs; k++) {
        if (k > 1 && songs[i][k * 2 + 1] != songs[i][k * 2 - 1]) {
            if (playable) steps++;
            playable = false;
        }
        int note = songs[i][k * 2];
        if (note >= 0 && note < 69) playable = true;
    }
    if (playable) steps++;
    int stars = steps / 100, rest = steps % 100;
    if (rest > 10 || (stars > 0 && rest > 0)) stars++;
    return stars < 32 ? stars : 32;
}

// index 0..59: note of bank `resource`; 60..69: drum clip index-60.
void play(int index, int resource) {
    int bank = resource, clip = index;
    if (index >= 60) {
        bank = DRUM_BANK;
        clip = index - 60;
    }
    std::lock_guard<std::mutex> lock(mtx);
    if (bank < 0 || bank >= BANKS || clip < 0 || clip >= (int)banks[bank].size()
            || banks[bank][clip].empty())
        return;
    // a free voice, else the one that has played longest
    Voice* v = &voices[0];
    for (Voice& w : voices) {
        if (!w.clip) { v = &w; break; }
        if (w.pos > v->pos) v = &w;
    }
    *v = Voice{&banks[bank][clip], 0, index, -1};
}

void stop_play(int index) {
    std::lock_guard<std::mutex> lock(mtx);
    for (Voice& v : voices)
        if (v.clip && v.index == index && v.fade < 0) v.fade = FADE;
}

// Sums all voices into out, clamped to int16.
void mix(int16_t* out, int frames) {
    std::lock_guard<std::mutex> lock(mtx);
    for (int f = 0; f < frames; f++) {
        int sum = 0;
        for (Voice& v : voices) {
            if (!v.clip) continue;
            int s = (*v.clip)[v.pos++];
            if (v.fade >= 0) s = s * v.fade-- / FADE;
            sum += s;
            if (v.pos >= (int)v.clip->size() || v.fade == 0) v.clip = nullptr;
        }
        out[f] = (int16_t)(sum > 32767 ? 32767 : sum < -32768 ? -32768 : sum);
    }
}

void on_audio_ready(int16_t* out, int frames) {
    mix(out, frames);
    ready_count++;
}

void start_audio() {
    audio_device::close();
    ready_count = 0;
    audio_device::open(RATE, BLOCK, on_audio_ready);
}

// The count stops changing, so MainTimer's watchdog opens the stream again on resume.
void stop_audio() {
    audio_device::close();
}

int audio_ready_count() {
    return ready_count;
}

}  // namespace piano

namespace {

// Reads a whole asset through the Java AssetManager: open(name), read(byte[])
// until -1, close(). On a Java exception it returns with the exception pending.
std::vector<uint8_t> read_asset(JNIEnv* env, jobject assets, jstring name) {
    std::vector<uint8_t> data;
    jclass am = env->GetObjectClass(assets);
    jmethodID open = env->GetMethodID(am, "open", "(Ljava/lang/String;)Ljava/io/InputStream;");
    jobject in = env->CallObjectMethod(assets, open, name);
    if (env->ExceptionCheck()) return data;
    jclass is = env->GetObjectClass(in);
    jmethodID read = env->GetMethodID(is, "read", "([B)I");
    jmethodID close = env->GetMethodID(is, "close", "()V");
    jbyteArray buf = env->NewByteArray(65536);
    for (;;) {
        jint n = env->CallIntMethod(in, read, buf);
        if (env->ExceptionCheck() || n < 0) break;
        size_t at = data.size();
        data.resize(at + n);
        env->GetByteArrayRegion(buf, 0, n, (jbyte*)data.data() + at);
    }
    if (!env->ExceptionCheck()) env->CallVoidMethod(in, close);
    env->DeleteLocalRef(buf);
    env->DeleteLocalRef(in);
    return data;
}

}  // namespace

extern "C" {

JNIEXPORT void JNICALL Java_com_bravodor_mypianophone_MainStage_loadSong(
        JNIEnv* env, jobject, jobject assets, jstring name) {
    std::vector<uint8_t> data = read_asset(env, assets, name);
    if (env->ExceptionCheck()) return;
    piano::load_songs(std::string(data.begin(), data.end()));
}

JNIEXPORT void JNICALL Java_com_bravodor_mypianophone_MainStage_loadAsset(
        JNIEnv* env, jobject, jobject assets, jstring name, jint resource) {
    std::vector<uint8_t> data = read_asset(env, assets, name);
    if (env->ExceptionCheck()) return;
    piano::load_bank(resource, data.data(), data.size());
}

JNIEXPORT void JNICALL Java_com_bravodor_mypianophone_MainStage_startAudio(JNIEnv*, jobject) {
    piano::start_audio();
}

JNIEXPORT void JNICALL Java_com_bravodor_mypianophone_MainStage_stopAudio(JNIEnv*, jobject) {
    piano::stop_audio();
}

JNIEXPORT void JNICALL Java_com_bravodor_mypianophone_MainStage_playAudio(
        JNIEnv*, jobject, jint index, jint resource) {
    piano::play(index, resource);
}

JNIEXPORT void JNICALL Java_com_bravodor_mypianophone_MainStage_stopPlayAudio(
        JNIEnv*, jobject, jint index) {
    piano::stop_play(index);
}

JNIEXPORT jint JNICALL Java_com_bravodor_mypianophone_MainStage_getSongLength(
        JNIEnv*, jobject, jint index) {
    return piano::song_length(index);
}

JNIEXPORT jint JNICALL Java_com_bravodor_mypianophone_MainStage_getSongData(
        JNIEnv*, jobject, jint index, jint k) {
    return piano::song_data(index, k);
}

JNIEXPORT jint JNICALL Java_com_bravodor_mypianophone_MainStage_getSongStar(
        JNIEnv*, jobject, jint index) {
    return piano::song_star(index);
}

JNIEXPORT jint JNICALL Java_com_bravodor_mypianophone_MainStage_getOnAudioReadyCount(
        JNIEnv*, jobject) {
    return piano::audio_ready_count();
}

}  // extern "C"
