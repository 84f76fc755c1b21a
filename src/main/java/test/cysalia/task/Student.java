/*
 * Single-property bean holding a name, with plain getter and setter.
 */
package test.cysalia.task;

public class Student {
	private String name;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
