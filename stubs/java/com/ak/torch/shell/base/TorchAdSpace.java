// Stand-in for the Torch ad SDK (not available from a registry): an ad slot id.
package com.ak.torch.shell.base;

public class TorchAdSpace
{
	private final String id;

	public TorchAdSpace(String id)
	{
		this.id = id;
	}

	public String getId()
	{
		return id;
	}

	/** Only a slot with an id has ads. */
	public boolean isValid()
	{
		return id != null && id.length() > 0;
	}
}
