package unnamed;

import android.util.SparseArray;

/**
 * 字典树节点：子节点按映射后的键存放在 SparseArray 中。
 */
public final class CodeTrieNode {
    public final SparseArray children;
    public KeyMapper key;

    public CodeTrieNode(int capacity) {
        this.children = new SparseArray(capacity);
    }

    // 沿 [start, end] 区间逐级插入，末级节点记录 keyMapper
    public final void insert(KeyMapper keyMapper, int start, int end) {
        // Missing children are created along the path. Inserting the same range again reuses those
        // nodes, and the last keyMapper wins at the end node.
        CodeTrieNode child = (CodeTrieNode) this.children.get(keyMapper.map(start));
        if (child == null) {
            child = new CodeTrieNode(1);
            this.children.put(keyMapper.map(start), child);
        }
        // If end <= start, only one level (for start) is added.
        if (end > start) {
            child.insert(keyMapper, start + 1, end);
        } else {
            child.key = keyMapper;
        }
    }
}
