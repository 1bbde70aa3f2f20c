/*
 * Declares an AutoValue value type whose implementation and builder are generated. zza() returns a
 * new zzk.zza builder whose int property starts at Integer.MIN_VALUE. The public zzb overloads
 * forward to the package-private setters a and b. Callers chain the setters and finish with the
 * builder's zza().
 */
package com.google.android.datatransport.cct.a;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.auto.value.AutoValue;

import java.util.List;

@AutoValue
public abstract class zzv {
    @NonNull
    public static zza zza() {
        zzk.zza builder = new zzk.zza();
        // Integer.MIN_VALUE is preset so the int property has a value even when zzb(int) is never
        // called.
        builder.a(Integer.MIN_VALUE);
        return builder;
    }

    @AutoValue.Builder
    public abstract static class zza {
        @NonNull
        public zza zzb(int i) {
            return a(i);
        }

        @NonNull
        public zza zzb(@NonNull String s) {
            // The public overload takes a non-null String, while the abstract setter b also
            // accepts null.
            return b(s);
        }

        @NonNull
        abstract zza a(int value);

        @NonNull
        abstract zza b(@Nullable String value);

        @NonNull
        public abstract zza zza(long value);

        @NonNull
        public abstract zza zza(@Nullable zzaa value);

        @NonNull
        public abstract zza zza(@Nullable zzq value);

        @NonNull
        public abstract zza zza(@Nullable List<zzt> values);

        @NonNull
        public abstract zzv zza();

        @NonNull
        public abstract zza zzb(long value);
    }
}
