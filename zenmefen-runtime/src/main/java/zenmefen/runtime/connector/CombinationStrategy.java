package zenmefen.runtime.connector;

/** Decides which of the hooks that apply at a joinpoint are combined, and in which order. */
public interface CombinationStrategy {
	HookList validateCombinations(HookList hookList);
}
