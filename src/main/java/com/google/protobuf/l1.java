/*
 * Abstract base that reads tagged fields into a builder of type B. l loops, calling m once per
 * tag, and m dispatches on r1.b(tag) to the abstract store methods a to e. Group values are read
 * by recursing through l. Subclasses decide how values are stored, and how a builder from n
 * becomes a T through r.
 */
package com.google.protobuf;

abstract class l1<T, B> {
	l1() {
	}

	final void l(B target, e1 reader) throws InvalidProtocolBufferException {
		// reads fields until the input ends or m reports the end of a group
		do {
			// 2147483647 is Integer.MAX_VALUE; the loop also stops when m returns false.
			if (reader.z() == 2147483647)
				break;
		} while (m(target, reader));
	}

	/**
	 * Returns true to keep reading and false only for kind 4, which is what ends a nested l call;
	 * any kind outside 0 to 5 throws.
	 */
	final boolean m(B target, e1 reader) throws InvalidProtocolBufferException {
		int tag = reader.getTag();
		int number = r1.a(tag);

		switch (r1.b(tag)) {
		case 0:
			e(target, number, reader.K());
			return true;
		case 1:
			b(target, number, reader.c());
			return true;
		case 2:
			d(target, number, reader.D());
			return true;
		case 3:
			// The group is read into a fresh builder by a recursive l call. The tag current
			// afterwards must equal the end tag r1.c builds from the same number and 4, or parsing
			// fails before r(group) is stored through c.
			B group = n();

			int endTag = r1.c(number, 4);

			l(group, reader);

			if (endTag != reader.getTag()) {
				throw InvalidProtocolBufferException.a();
			}

			c(target, number, r(group));

			return true;
		case 4:
			return false;
		case 5:
			a(target, number, reader.i());
			return true;
		default:
			throw InvalidProtocolBufferException.d();
		}
	}

	abstract void a(B target, int number, int value);

	abstract void b(B target, int number, long value);

	abstract void c(B target, int number, T value);

	abstract void d(B target, int number, h_2 value);

	abstract void e(B target, int number, long value);

	abstract B f(Object message);

	abstract T g(Object message);

	abstract int h(T fields);

	abstract int i(T fields);

	abstract void j(Object message);

	abstract T k(T first, T second);

	abstract B n();

	abstract void o(Object message, B builder);

	abstract void p(Object message, T fields);

	abstract boolean q(e1 reader);

	abstract T r(B builder);

	abstract void s(T fields, s1 writer) throws CodedOutputStream.OutOfSpaceException;

	abstract void t(T fields, s1 writer) throws CodedOutputStream.OutOfSpaceException;
}
