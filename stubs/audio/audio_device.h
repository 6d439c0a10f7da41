// Stand-in for the sound device, no real output. open() starts a thread that,
// once per block period, asks the callback for a block of int16 mono frames.
// If the environment variable PIANO_AUDIO_OUT names a file, each block is
// appended to it as raw int16 (host byte order); otherwise blocks are dropped.
#ifndef AUDIO_DEVICE_H
#define AUDIO_DEVICE_H

#include <cstdint>

namespace audio_device {

typedef void (*Callback)(int16_t* out, int frames);

// Starts the stream; returns false if one is already open.
bool open(int rate, int frames_per_block, Callback callback);

// Stops the stream and joins its thread; does nothing if none is open.
void close();

}  // namespace audio_device

#endif
