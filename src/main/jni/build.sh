#!/usr/bin/env bash
# Builds the app's JNI libraries into $1 with gcc, against the JDK at $2 and Debian's libraries.
set -eu
out=$1; jdk=$2
mkdir -p "$out"
src=$(dirname "$0")
cc() { gcc -shared -fPIC -O2 -Wall -I"$jdk/include" -I"$jdk/include/linux" "$@"; }
cc -o "$out/libmp3lame.so" "$src/mp3lame.c" -lmp3lame -lm
cc -o "$out/libvorbis-jni.so" "$src/vorbis-jni.c" -lvorbisenc -lvorbis -logg -lm
cc -o "$out/libPronounce_App_Wrapper.so" "$src/Pronounce_App_Wrapper.c" -lm
