package com.brinofen.message;

/**
 * Stand-in for the transaction platform's message tree: an ordered tree of named nodes, each with a
 * value (null when it has none) and children.
 */
public class HiETF {

	private final String name;

	private String value;

	private HiETF firstChild;

	private HiETF next;

	public HiETF(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}

	public HiETF getFirstChild() {
		return firstChild;
	}

	/**
	 * The next sibling, null after the last.
	 */
	public HiETF getNext() {
		return next;
	}

	/**
	 * The first child of that name, or null.
	 */
	public HiETF getChildNode(String childName) {
		for (HiETF child = firstChild; child != null; child = child.next) {
			if (child.name.equals(childName)) {
				return child;
			}
		}
		return null;
	}

	/**
	 * That child's value, null when there is no such child.
	 */
	public String getChildValue(String childName) {
		HiETF child = getChildNode(childName);
		return null == child ? null : child.value;
	}

	/**
	 * Sets the child's value, adding the child at the end when it is absent.
	 */
	public void setChildValue(String childName, String childValue) {
		HiETF child = getChildNode(childName);
		if (null == child) {
			addChildNode(childName, childValue);
		} else {
			child.value = childValue;
		}
	}

	/**
	 * Adds a child of that name and value after the last one, even when one of that name exists.
	 */
	public HiETF addChildNode(String childName, String childValue) {
		HiETF child = new HiETF(childName);
		child.value = childValue;
		if (null == firstChild) {
			firstChild = child;
		} else {
			HiETF last = firstChild;
			while (last.next != null) {
				last = last.next;
			}
			last.next = child;
		}
		return child;
	}

	/**
	 * &lt;NAME&gt;value&lt;/NAME&gt;, the children nested in order.
	 */
	public String getXmlString() {
		StringBuilder xml = new StringBuilder();
		xml.append('<').append(name).append('>');
		if (null != value) {
			xml.append(value.replace("&", "&amp;").replace("<", "&lt;")
					.replace(">", "&gt;"));
		}
		for (HiETF child = firstChild; child != null; child = child.next) {
			xml.append(child.getXmlString());
		}
		return xml.append("</").append(name).append('>').toString();
	}

	@Override
	public String toString() {
		return getXmlString();
	}
}
