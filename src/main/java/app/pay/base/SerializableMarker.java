package app.pay.base;

import java.io.Serializable;

/**
 * 标识类
 *
 */
public final class SerializableMarker implements Serializable {
}
