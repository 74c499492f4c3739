/* Stand-in for the SinVoice vendor's native library libsinvoice.so: the app only loads it
   (System.loadLibrary("sinvoice")); the Java stand-in in stubs/java/com/libra/sinvoice does the work. */
