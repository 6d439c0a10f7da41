#include "audio_device.h"

#include <atomic>
#include <chrono>
#include <cstdio>
#include <cstdlib>
#include <mutex>
#include <thread>
#include <vector>

namespace audio_device {

namespace {

std::mutex mtx;  // guards open/close
std::thread worker;
std::atomic<bool> running(false);

void run(int rate, int frames, Callback callback, FILE* out) {
    std::vector<int16_t> block(frames);
    std::chrono::microseconds period(frames * 1000000LL / rate);
    while (running) {
        callback(block.data(), frames);
        if (out) {
            fwrite(block.data(), sizeof(int16_t), frames, out);
            fflush(out);
        }
        std::this_thread::sleep_for(period);
    }
    if (out) fclose(out);
}

}  // namespace

// At process exit the stream's thread is joined before it is destroyed.
static struct Closer { ~Closer() { close(); } } closer;

bool open(int rate, int frames_per_block, Callback callback) {
    std::lock_guard<std::mutex> lock(mtx);
    if (worker.joinable()) return false;
    FILE* out = nullptr;
    const char* path = getenv("PIANO_AUDIO_OUT");
    if (path && *path) {
        out = fopen(path, "ab");
        if (!out) fprintf(stderr, "audio_device: cannot open %s\n", path);
    }
    running = true;
    worker = std::thread(run, rate, frames_per_block, callback, out);
    return true;
}

void close() {
    std::lock_guard<std::mutex> lock(mtx);
    if (!worker.joinable()) return;
    running = false;
    worker.join();
}

}  // namespace audio_device
