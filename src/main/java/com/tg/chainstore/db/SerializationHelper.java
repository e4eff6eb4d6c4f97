/*
 * Converts Serializable objects to byte arrays and back with Java object streams, returning null
 * instead of throwing when either step fails.
 */
package com.tg.chainstore.db;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

class SerializationHelper {
	static byte[] serialize(Serializable obj) {
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		ObjectOutputStream oo = null;
		try {
			oo = new ObjectOutputStream(bo);
			oo.writeObject(obj);
		} catch (IOException e) {
			// 序列化失败时返回null
			return null;
		} finally {
			if (oo != null) {
				try {
					// Closing flushes the object stream into bo before toByteArray reads it; a
					// NotSerializableException is an IOException, so it yields null.
					oo.close();
				} catch (IOException e) {
					e.getMessage();
				}
			}
		}

		return bo.toByteArray();
	}

	static Object deserialize(byte[] data) {
		Object retObject = null;

		ByteArrayInputStream bi = new ByteArrayInputStream(data);
		ObjectInputStream oi = null;
		try {
			oi = new ObjectInputStream(bi);
			// Any failure, such as corrupt bytes or an unknown class, leaves retObject null.
			retObject = oi.readObject();
		} catch (Exception e) {

		} finally {
			if (oi != null) {
				try {
					oi.close();
				} catch (Throwable e) {
					e.getMessage();
				}
			}
		}

		return retObject;
	}
}
