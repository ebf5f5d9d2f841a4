/* Stand-in for the engine's libf3render and libcocosdenshion: empty, the main activity only loads them. */
