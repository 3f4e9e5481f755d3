/*
 * Wraps a Type in canonical form together with its raw class and a cached hash, so tokens for
 * equal types compare equal and can serve as map keys. The Type is either passed in directly, or
 * read by the no-argument constructor from the first type argument of the runtime class's generic
 * superclass. That constructor works only from a subclass whose superclass is parameterized.
 */
package x.m.r.reflect;

import com.google.gson.internal.GsonTypes;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public class TypeToken {
    public final Type type;
    public final Class rawType;
    public final int hash;

    public TypeToken(Type type) {
        // throws NullPointerException for a null type
        type.getClass();
        this.type = GsonTypes.canonicalize(type);
        this.rawType = GsonTypes.getRawType(this.type);
        // The hash is computed once, which holds because type is final and already canonical.
        this.hash = this.type.hashCode();
    }

    public TypeToken() {
        this.type = getSuperclassTypeParameter(this.getClass());
        this.rawType = GsonTypes.getRawType(this.type);
        this.hash = this.type.hashCode();
    }

    public static Type getSuperclassTypeParameter(Class subclass) {
        Type superclass = subclass.getGenericSuperclass();
        // A plain Class superclass carries no type arguments, so there is nothing to read.
        if (superclass instanceof Class) {
            throw new RuntimeException("Missing type parameter.");
        } else {
            ParameterizedType parameterized = (ParameterizedType)superclass;
            // Only the first type argument is used; for a superclass Foo<String, Integer> this
            // yields String.
            return GsonTypes.canonicalize(parameterized.getActualTypeArguments()[0]);
        }
    }

    public static TypeToken of(Type type) {
        return new TypeToken(type);
    }

    public static TypeToken get(Class type) {
        return new TypeToken(type);
    }

    public final Class getRawType() {
        return this.rawType;
    }

    public final Type getType() {
        return this.type;
    }

    @Override
    public final boolean equals(Object o) {
        return o instanceof TypeToken && GsonTypes.equals(this.type, ((TypeToken)o).type);
    }

    @Override
    public final int hashCode() {
        return this.hash;
    }

    @Override
    public final String toString() {
        return GsonTypes.typeToString(this.type);
    }
}
