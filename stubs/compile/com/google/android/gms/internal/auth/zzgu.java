// Compile-time declaration only, not a replacement: play-services-auth-base 18.0.4 marks
// zzgu.zzi(zzgu) synthetic, and javac links no source call to a synthetic method. The project's
// zzgo compiles against this declaration (pom.xml: -sourcepath stubs/compile, -implicit:none, so no
// class is written from it); at run time zzgo calls the real zzgu from the jar.
package com.google.android.gms.internal.auth;

abstract class zzgu {
    static void zzi(zzgu owner) {
    }
}
