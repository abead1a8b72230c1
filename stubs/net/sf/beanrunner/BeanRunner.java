/*
 * Stand-in for net.sf.beanrunner.BeanRunner, written from its one caller (PortletUnitPortletSession):
 * only testSerializable, which round-trips a value through Java serialization.
 */
package net.sf.beanrunner;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class BeanRunner {

    /**
     * Writes the value through an ObjectOutputStream and reads it back.
     * @param value The value to test.
     * @throws IOException If the value cannot be written or read.
     * @throws ClassNotFoundException If the value's class cannot be found when read back.
     */
    public void testSerializable(final Serializable value) throws IOException, ClassNotFoundException {
	ByteArrayOutputStream bytes = new ByteArrayOutputStream();
	ObjectOutputStream out = new ObjectOutputStream(bytes);
	out.writeObject(value);
	out.close();
	new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
    }
}
