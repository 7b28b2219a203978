package com.list.ontobase.core.common.btree;

/**
 * BTree node stack.
 * 
 */
public class BTreeStack {

	private BTreeNode[] stack;
	private int top;

	/**
	 * Constructs a new stack.
	 * 
	 * @param size Stack size.
	 */
	public BTreeStack(int size) {
		stack = new BTreeNode[size];
		top = -1;
	}

	/**
	 * Pushs an item onto the top of this stack.
	 * 
	 * @param node BTree node.
	 */
	public void push(BTreeNode node) {
		// Stack is full.
		if (top == stack.length - 1) {
			return;
		}

		top++;
		stack[top] = node;
	}

	/**
	 * Removes the object at the top of this stack and returns that object as
	 * the value of this function.
	 * 
	 * @return The object at the top of this stack, or null if stack is empty.
	 */
	public BTreeNode pop() {
		BTreeNode current = peek(0);
		if (current != null) {
			stack[top] = null;
			top--;
		}

		return current;
	}

	/**
	 * Looks at the object at position i of this stack without removing
	 * it to the bottom direction.
	 * 
	 * @return The object at position i of this stack,
	 *         or null if stack is empty.
	 */
	public BTreeNode peek(int i) {
		// No range check is made on i. Valid values are 0..getCount()-1, and anything beyond that
		// can throw or return a stale null slot.
		if (top < 0) {
			return null;
		}

		return stack[top - i];
	}

	/**
	 * Removes all items of stack.
	 */
	public void clear() {
		if (stack != null) {
			for (int i = 0; i < stack.length; i++) {
				stack[i] = null;
			}
			top = -1;
		}
	}

	/**
	 * Gets the number of item in the stack.
	 * 
	 * @return The number of item in the stack.
	 */
	public int getCount() {
		return top + 1;
	}

	/**
	 * Creates a shallow copy of this BTreeStack.
	 * 
	 * @return A shallow copy of this BTreeStack.
	 */
	@Override
	public BTreeStack clone() {
		BTreeStack s = new BTreeStack(stack.length);
		// The copy is shallow: both stacks share the same node objects, so changes to a node are
		// visible through either.
		System.arraycopy(stack, 0, s.stack, 0, stack.length);
		s.top = top;

		return s;
	}

}
