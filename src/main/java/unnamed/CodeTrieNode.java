package unnamed;

import android.util.SparseArray;

/**
 * 字典树节点：子节点按映射后的键存放在 SparseArray 中。
 */
public final class CodeTrieNode {
    public final SparseArray children;
    public KeyMapper key;

    public CodeTrieNode(int i) {
        this.children = new SparseArray(i);
    }

    // 沿 [i, i2] 区间逐级插入，末级节点记录 keyMapper
    public final void insert(KeyMapper keyMapper, int i, int i2) {
        // Missing children are created along the path. Inserting the same range again reuses those
        // nodes, and the last keyMapper wins at the end node.
        CodeTrieNode child = (CodeTrieNode) this.children.get(keyMapper.map(i));
        if (child == null) {
            child = new CodeTrieNode(1);
            this.children.put(keyMapper.map(i), child);
        }
        // If i2 <= i, only one level (for i) is added.
        if (i2 > i) {
            child.insert(keyMapper, i + 1, i2);
        } else {
            child.key = keyMapper;
        }
    }
}
