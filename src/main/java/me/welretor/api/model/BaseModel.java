/*
 * Holds two strings that model classes share, _class and updated, with accessors and value
 * equality over them. equals and hashCode use the same two fields and treat null as a value, so
 * two instances with both fields null are equal and have the same hash.
 */
package me.welretor.api.model;

import java.io.Serializable;

public class BaseModel implements Serializable{

	private static final long	serialVersionUID	= -7233851582999236569L;

	protected String			_class;
	
	protected String			updated;

	public String get_class() {
		return _class;
	}

	public void set_class(String _class) {
		this._class = _class;
	}

	public String getUpdated() {
		return updated;
	}

	public void setUpdated(String updated) {
		this.updated = updated;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((_class == null) ? 0 : _class.hashCode());
		result = prime * result + ((updated == null) ? 0 : updated.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Requiring the exact same runtime class means an instance of a subclass is never equal to
		// a plain BaseModel, even when both fields match.
		if (getClass() != obj.getClass())
			return false;
		BaseModel other = (BaseModel) obj;
		if (_class == null) {
			if (other._class != null)
				return false;
		} else if (!_class.equals(other._class))
			return false;
		if (updated == null) {
			if (other.updated != null)
				return false;
		} else if (!updated.equals(other.updated))
			return false;
		return true;
	}
}
