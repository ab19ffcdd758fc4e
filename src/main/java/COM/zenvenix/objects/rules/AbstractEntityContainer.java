/*
 * Keeps three Vectors (types, added entities and registered entities) and passes every public call
 * through accessCheck before touching them; writes report themselves through notifyChange
 * afterwards. The typed getters filter the added entities by interface through contents, while the
 * typed lookups scan only the registered ones through lookup. An entity that was registered but
 * never added can therefore be found, yet it is missing from every list.
 */
package COM.zenvenix.objects.rules;

import java.lang.reflect.Array;
import java.util.Vector;

/**
 * Scope holding types and entities. Registered entities can be looked up by their object, compared
 * by identity; added entities are the contents, in order, that getEntities and the typed getters
 * return. A builder registers a shell first so that forward references resolve, and adds it once
 * it is described.
 */
public abstract class AbstractEntityContainer extends BaseObject implements Model {

	/**
	 * No vector here rejects duplicates, and an entity may be in both entities and registered;
	 * removing it from one leaves the other as it was.
	 */
	private Vector types = new Vector();
	private Vector entities = new Vector();
	private Vector registered = new Vector();

	public TypeDescriptor lookupType(Object key) throws ModelException {
		accessCheck("lookupType", KIND_READ, null);
		int count = types.size();
		for (int i = 0; i < count; i++) {
			TypeDescriptor type = (TypeDescriptor) types.elementAt(i);
			// Keys match by identity, so an equal but distinct object finds nothing; the first
			// matching type wins, and no match gives null.
			if (type.getObject() == key) {
				return type;
			}
		}
		return null;
	}

	public TypeDescriptor[] getTypes() throws ModelException {
		accessCheck("types", KIND_READ, null);
		// The result is a new array, so callers can change it without touching the stored list.
		TypeDescriptor[] result = new TypeDescriptor[types.size()];
		types.copyInto(result);
		return result;
	}

	public void addType(TypeDescriptor t) throws ModelException {
		String what = "addType";
		accessCheck(what, KIND_WRITE, t);
		types.addElement(t);
		notifyChange(what, null, t);
	}

	public Entity[] getEntities() throws ModelException {
		accessCheck("entities", KIND_READ, null);
		Entity[] result = new Entity[entities.size()];
		entities.copyInto(result);
		return result;
	}

	public Entity getEntityAt(int i) throws ModelException {
		accessCheck("entities", KIND_READ, null);
		// An index outside 0 to size - 1 makes the Vector throw ArrayIndexOutOfBoundsException.
		return (Entity) entities.elementAt(i);
	}

	public void addEntity(Entity e) throws ModelException {
		addEntityAt(e, entities.size());
	}

	public void addEntityAt(Entity e, int i) throws ModelException {
		String what = "addEntity";
		accessCheck(what, KIND_WRITE, e);
		// The check runs before the insert, so a refused write leaves the list unchanged; i may
		// range from 0 to size, and addEntity passes size to append.
		entities.insertElementAt(e, i);
		notifyChange(what, null, e);
	}

	public void removeEntity(Entity e) throws ModelException {
		String what = "removeEntity";
		accessCheck(what, KIND_WRITE, e);
		// removeElement drops only the first element equal to e; when e is absent nothing changes,
		// but the change is still reported.
		entities.removeElement(e);
		notifyChange(what, e, null);
	}

	public void registerEntity(Entity e) throws ModelException {
		accessCheck("registerEntity", KIND_WRITE, e);
		// Registering neither reports a change nor adds e to the contents.
		registered.addElement(e);
	}

	/**
	 * The added entities that are instances of kind, in an array of that component type.
	 */
	private Object[] contents(Class kind) throws ModelException {
		accessCheck("entities", KIND_READ, null);
		Vector found = new Vector();
		int count = entities.size();
		for (int i = 0; i < count; i++) {
			Object e = entities.elementAt(i);
			// Because isInstance is used, an entity that implements several entity interfaces
			// shows up in each matching getter.
			if (kind.isInstance(e)) {
				found.addElement(e);
			}
		}
		// The array's runtime component type is kind, which is what lets getRules and the other
		// getters cast the result to Rule[] and the like; an Object[] would fail that cast.
		Object[] result = (Object[]) Array.newInstance(kind, found.size());
		found.copyInto(result);
		return result;
	}

	/**
	 * The first registered entity of that kind whose object is key.
	 */
	private Entity lookup(Class kind, Object key) throws ModelException {
		accessCheck("lookup", KIND_READ, null);
		int count = registered.size();
		for (int i = 0; i < count; i++) {
			Entity e = (Entity) registered.elementAt(i);
			// When several registered entities of the kind share the key, the one registered first
			// is returned.
			if (kind.isInstance(e) && e.getObject() == key) {
				return e;
			}
		}
		return null;
	}

	public Rule[] getRules() throws ModelException {
		return (Rule[]) contents(Rule.class);
	}

	public Rule lookupRule(Object key) throws ModelException {
		return (Rule) lookup(Rule.class, key);
	}

	public ClassEntity[] getClasses() throws ModelException {
		return (ClassEntity[]) contents(ClassEntity.class);
	}

	public ClassEntity lookupClass(Object name) throws ModelException {
		return (ClassEntity) lookup(ClassEntity.class, name);
	}

	public Enumeration2[] getEnumerations() throws ModelException {
		return (Enumeration2[]) contents(Enumeration2.class);
	}

	public Enumeration2 lookupEnumeration(Object name) throws ModelException {
		return (Enumeration2) lookup(Enumeration2.class, name);
	}

	public Variable[] getVariables() throws ModelException {
		return (Variable[]) contents(Variable.class);
	}

	public Variable lookupVariable(Object name) throws ModelException {
		return (Variable) lookup(Variable.class, name);
	}

	public StaticObject[] getStaticObjects() throws ModelException {
		return (StaticObject[]) contents(StaticObject.class);
	}

	public StaticObject lookupStaticObject(Object name) throws ModelException {
		return (StaticObject) lookup(StaticObject.class, name);
	}

	public Pattern[] getPatterns() throws ModelException {
		return (Pattern[]) contents(Pattern.class);
	}

	public Pattern lookupPattern(Object name) throws ModelException {
		return (Pattern) lookup(Pattern.class, name);
	}

	public RuleSet[] getRuleSets() throws ModelException {
		return (RuleSet[]) contents(RuleSet.class);
	}

	public RuleSet lookupRuleSet(Object name) throws ModelException {
		return (RuleSet) lookup(RuleSet.class, name);
	}

	public EventSet[] getEventSets() throws ModelException {
		return (EventSet[]) contents(EventSet.class);
	}

	public EventSet lookupEventSet(Object name) throws ModelException {
		return (EventSet) lookup(EventSet.class, name);
	}

	public TypedValue[] getParameters() throws ModelException {
		return (TypedValue[]) contents(TypedValue.class);
	}

	/**
	 * Compares the name with the string form of each parameter's object, the item it describes.
	 */
	public TypedValue lookupParameter(String name) throws ModelException {
		TypedValue[] parameters = getParameters();
		for (int i = 0; i < parameters.length; i++) {
			Object object = parameters[i].getObject();
			// Parameters with a null object are skipped, the comparison is case-sensitive, and the
			// first match in added order wins.
			if (object != null && object.toString().equals(name)) {
				return parameters[i];
			}
		}
		return null;
	}
}
